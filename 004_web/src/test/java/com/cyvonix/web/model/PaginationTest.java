/*
 * Checks the page arithmetic of Pagination.of in three forms: slicing a full list, wrapping an
 * already sliced list with a given total, and wrapping a PageHelper page. page renders the data
 * and page fields as one string: data current/total size records.
 */
package com.cyvonix.web.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class PaginationTest {

    private static Pageable pageable(int start, int length) {
        Pageable p = new Pageable();
        p.setDisplayStart(start);
        p.setDisplayLength(length);
        return p;
    }

    private static String page(Pagination<?> p) {
        Page g = p.getPage();
        return new ArrayList<>(p.getData()) + " " + g.getCurrentPage() + "/" + g.getTotalPages() + " " + g.getPageSize() + " " + g.getTotalRecords();
    }

    @Test
    void paging() {
        List<Integer> list = IntStream.range(0, 25).boxed().collect(Collectors.toList());
        // Page 2 of size 10 over 25 items holds indexes 10..19; pages are 1-based, and ceil(25/10)
        // = 3.
        assertThat(page(Pagination.of(list, pageable(2, 10)))).isEqualTo("[10, 11, 12, 13, 14, 15, 16, 17, 18, 19] 2/3 10 25");
        // Length 0 falls back to size 10, so page 3 holds the last five items.
        assertThat(page(Pagination.of(list, pageable(3, 0)))).isEqualTo("[20, 21, 22, 23, 24] 3/3 10 25");
        // A page past the end is empty but keeps its number.
        assertThat(page(Pagination.of(list, pageable(4, 10)))).isEqualTo("[] 4/3 10 25");
        // An empty list has 0 pages, and start 0 is reported as page 1.
        assertThat(page(Pagination.of(List.of(), pageable(0, 10)))).isEqualTo("[] 1/0 10 0");
        assertThat(page(Pagination.of(List.of(1), pageable(2, 10), 25))).isEqualTo("[1] 2/3 10 25");
        // The given total, not the list size, drives the page count: 20 gives 2.
        assertThat(page(Pagination.of(List.of(1), pageable(2, 10), 20))).isEqualTo("[1] 2/2 10 20");
    }

    @Test
    void pageHelperPage() {
        com.github.pagehelper.Page<Integer> helper = new com.github.pagehelper.Page<>(2, 10);
        helper.setTotal(25);
        helper.addAll(List.of(1, 2));
        assertThat(page(Pagination.of(helper))).isEqualTo("[1, 2] 2/3 10 25");
    }
}
