/*
 * Paging request holding a 1-based start page and a page length, which default to 1 and 10.
 */
package com.cyvonix.web.model;

import io.swagger.annotations.ApiModelProperty;

/**
 * @Description: 分页请求对象
 */
public class Pageable {

    @ApiModelProperty(position = 1, value = "从第几页开始", example = "1")
    private int displayStart = 1;
    @ApiModelProperty(position = 2, value = "每页显示数量", example = "10")
    private int displayLength = 10;

    public int getDisplayStart() {
        // Zero is replaced by 1 and stored back, so this getter never returns 0; negative values
        // pass through unchanged.
        displayStart = displayStart == 0 ? 1 : displayStart;
        return displayStart;
    }

    public void setDisplayStart(int displayStart) {
        this.displayStart = displayStart == 0 ? 1 : displayStart;
    }

    public int getDisplayLength() {
        displayLength = displayLength == 0 ? 10 : displayLength;
        return displayLength;
    }

    public void setDisplayLength(int displayLength) {
        // Same rule as the start page: zero becomes the default of 10.
        this.displayLength = displayLength == 0 ? 10 : displayLength;
    }
}
