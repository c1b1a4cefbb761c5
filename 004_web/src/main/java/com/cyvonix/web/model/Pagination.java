/*
 * Pairs one page of data with its Page metadata; the factories wrap a page already cut by a query,
 * compute totals from a given record count, or slice a full in-memory list by the requested page.
 */
package com.cyvonix.web.model;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 分页对象
 */
@NoArgsConstructor
@AllArgsConstructor
public class Pagination<T> {

    @Getter
    @Setter
    @ApiModelProperty(position = 1, value = "数据列表")
    private List<T> data;
    @Getter
    @Setter
    @ApiModelProperty(position = 2, value = "分页信息")
    private Page page;

    public static <T> Pagination<T> of(List<T> data) {
        return new Pagination<T>(data, Page.of(data));
    }

    public static <T> Pagination<T> of(List<T> data, Page page) {
        return new Pagination<T>(data, page);
    }

    public static <T> Pagination<T> of(List<T> data, Pageable pageable, int totalRecords) {
        // Total pages is a ceiling division, so 25 records at 10 per page gives 25/10 + 1 = 3; the
        // length is never zero here because the getter maps 0 to 10.
        Page page = new Page(pageable.getDisplayStart(), pageable.getDisplayLength(), totalRecords, totalRecords % pageable.getDisplayLength() == 0 ? (totalRecords / pageable.getDisplayLength()) : (totalRecords / pageable.getDisplayLength() + 1));
        return new Pagination<T>(data, page);
    }

    public static <T> Pagination<T> of(List<T> list, Pageable pageable) {
        int displayStart = pageable.getDisplayStart();
        int displayLength = pageable.getDisplayLength();
        int totalRecords = null == list ? 0 : list.size();
        int totalPages = 0;
        List<T> data;
        // A negative length, or an empty or null list, yields an empty page with zero total pages.
        if (displayLength < 0 || totalRecords == 0) {
            data = new ArrayList<>();
        } else if (displayLength == 0) {
            data = list;
        } else {
            totalPages = totalRecords / displayLength;
            if (totalRecords > totalPages * displayLength) {
                totalPages += 1;
            }
            if (displayStart < 1) {
                displayStart = 1;
            }
            // For 25 items at page 3 with length 10, there are 3 pages and indices 20 to 30,
            // clamped to 25, so items 20 to 24 are copied; a page past the end makes start exceed
            // end and gives an empty list.
            int startIndex = (displayStart - 1) * displayLength;
            int endIndex = displayStart * displayLength;
            if (endIndex > totalRecords) {
                endIndex = totalRecords;
            }
            data = new ArrayList<>();
            for (int i = startIndex; i < endIndex; i++) {
                data.add(list.get(i));
            }
        }
        Page page = new Page(displayStart, displayLength, totalRecords, totalPages);
        return new Pagination<>(data, page);
    }

}
