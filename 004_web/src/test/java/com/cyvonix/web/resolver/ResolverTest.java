/*
 * Writes the same small sheet as .xls and .xlsx and reads it back through HSSFResolver and
 * XSSFResolver subclasses whose rowMapper takes a row's first cell. Row 2 is never created, and
 * the expected lists hold no entry for it. setFirstRow(1) drops the header for .xls, while .xlsx,
 * with no first row set, reads from row 0.
 */
package com.cyvonix.web.resolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class ResolverTest {

    /**
     * Header row, two data rows and an unwritten row between them.
     */
    private static ByteArrayInputStream book(Workbook wb) throws IOException {
        Sheet s = wb.createSheet();
        s.createRow(0).createCell(0).setCellValue("name");
        s.createRow(1).createCell(0).setCellValue("a");
        s.createRow(3).createCell(0).setCellValue("b");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static String map(Row row) {
        // Returns null for a missing row rather than throwing.
        return null == row ? null : row.getCell(0).getStringCellValue();
    }

    @Test
    void resolve() throws IOException {
        HSSFResolver<String> xls = new HSSFResolver<>() {
            protected String rowMapper(Row row) {
                return map(row);
            }
        };
        // Rows before index 1, the header, are skipped.
        xls.setFirstRow(1);
        assertThat(xls.resolve(book(new HSSFWorkbook()))).containsExactly("a", "b");
        XSSFResolver<String> xlsx = new XSSFResolver<>() {
            protected String rowMapper(Row row) {
                return map(row);
            }
        };
        // No first row is set, so the header text is read as data too.
        assertThat(xlsx.resolve(book(new XSSFWorkbook()))).containsExactly("name", "a", "b");
    }
}
