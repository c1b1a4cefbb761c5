/*
 * Reads a binary .xls workbook from the stream and maps only the rows of its first sheet to
 * entities, using the inherited foreach loop and the subclass's rowMapper.
 */
package com.cyvonix.web.resolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public abstract class HSSFResolver<T> extends ExcelHandler<T> {

    @Override
    public List<T> resolve(InputStream is) {

        try (Workbook workbook = new HSSFWorkbook(is)) {
            Sheet sheet = workbook.getSheetAt(0);
            return this.foreach(sheet);
        } catch (IOException ex) {
            // Read errors surface as an unchecked exception, with the IOException as its cause.
            throw new RuntimeException(ex);
        }
    }
}
