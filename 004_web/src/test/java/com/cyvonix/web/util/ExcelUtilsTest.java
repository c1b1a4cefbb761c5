/*
 * Exports two beans to .xls through easypoi annotations and writes the workbook as a download into
 * a mock response. It then imports the downloaded bytes, once from a stream and once from a
 * multipart file, and expects the same beans back each time. A workbook holding only an empty
 * sheet must fail import with BusinessException.
 */
package com.cyvonix.web.util;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.cyvonix.web.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class ExcelUtilsTest {

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class P {
        @Excel(name = "姓名")
        private String name;
        @Excel(name = "年龄")
        private Integer age;
    }

    @Test
    void exportDownloadImport() throws Exception {
        List<P> list = List.of(new P("张三", 30), new P("Li", 4));
        MockHttpServletResponse res = new MockHttpServletResponse();
        // downLoad takes no response argument and the assertions read res, so the response is
        // reached through a thread-bound request; finally unbinds it so later code on this thread
        // sees none.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest(), res));
        try {
            ExcelUtils.downLoad("名单 1.xls", ExcelUtils.exportExcel(new ArrayList<>(list), P.class));
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
        // The file name is UTF-8 percent-encoded, with the space as %20 rather than +.
        assertThat(res.getHeader("Content-Disposition")).isEqualTo("attachment;filename=%E5%90%8D%E5%8D%95%201.xls");
        assertThat(res.getContentType()).startsWith("application/vnd.ms-excel");
        byte[] xls = res.getContentAsByteArray();
        // Lombok @Data equality compares every field, so name and Integer age must both survive
        // the round trip.
        assertThat(ExcelUtils.importExcel(new ByteArrayInputStream(xls), P.class)).isEqualTo(list);
        assertThat(ExcelUtils.importExcel(new MockMultipartFile("f", xls), P.class)).isEqualTo(list);

        Workbook empty = new HSSFWorkbook();
        // The sheet has no header and no rows.
        empty.createSheet();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        empty.write(out);
        assertThatThrownBy(() -> ExcelUtils.importExcel(new ByteArrayInputStream(out.toByteArray()), P.class))
                .isInstanceOf(BusinessException.class);
    }
}
