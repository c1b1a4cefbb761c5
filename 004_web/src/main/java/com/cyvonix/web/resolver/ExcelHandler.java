package com.cyvonix.web.resolver;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public abstract class ExcelHandler<T> extends ResolverHandler<T> {

    protected String[] fields;
    private int firstRow = -1;

    public String[] getFields() {
        return fields;
    }

    public void setFields(String... fields) {
        this.fields = fields;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public void setFirstRow(int firstRow) {
        this.firstRow = firstRow;
    }

    protected List<T> foreach(Sheet sheet) {
        List<T> entities = new ArrayList<T>();
        Row row;
        T entity;

        // A negative first row means: start at the sheet's first row
        int startRow = firstRow;
        if (firstRow < 0) {
            startRow = sheet.getFirstRowNum();
        }
        // getLastRowNum is inclusive, and getRow returns null for a row that was never written, so
        // rowMapper must accept a null row.
        for (int rowIndex = startRow; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
            row = sheet.getRow(rowIndex);
            entity = this.rowMapper(row);
            // Returning null from rowMapper skips the row.
            if (null != entity) {
                entities.add(entity);
            }
        }

        return entities;
    }

    /**
     * Mapping one row of excel to a entity.
     *
     * @param row excel row.
     * @return mapping the row to a entity.
     */
    abstract protected T rowMapper(Row row);
}
