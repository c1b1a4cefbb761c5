/*
 * Paging metadata returned with a result list, holding page number, page size, total records and
 * total pages, set directly or copied from a PageHelper list.
 */
package com.cyvonix.web.model;

import com.github.pagehelper.PageInfo;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * @Description: 分页信息
 */
@NoArgsConstructor
@AllArgsConstructor
public class Page {

    @Getter
    @Setter
    @ApiModelProperty(position = 1, value = "当前页码", example = "1")
    private int currentPage;
    @Getter
    @Setter
    @ApiModelProperty(position = 2, value = "每页数量", example = "10")
    private int pageSize;
    @Getter
    @Setter
    @ApiModelProperty(position = 3, value = "总记录数", example = "20")
    private int totalRecords;
    @Getter
    @Setter
    @ApiModelProperty(position = 4, value = "总计页数", example = "2")
    private int totalPages;

    public static Page of(List<?> list) {
        PageInfo pageInfo = new PageInfo(list);
        // PageHelper's PageInfo reads the paging details from the list, and its long total is
        // narrowed to int here.
        return new Page(pageInfo.getPageNum(), pageInfo.getPageSize(), (int) pageInfo.getTotal(), pageInfo.getPages());
    }

}
