/*
 * Static helpers that parse Excel input into lists of a given type with EasyPOI, build workbooks
 * from collections, and send a workbook as a download on the current HTTP response. Overloads
 * without params pass default ImportParams or ExportParams. The MultipartFile import opens the
 * upload stream, hands it to the InputStream import and closes it afterwards. downLoad gets the
 * current request and response from WebUtils.
 */
package com.cyvonix.web.util;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;

import com.cyvonix.web.exception.BusinessException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.multipart.MultipartFile;

public class ExcelUtils {

    public static <T> List<T> importExcel(InputStream inputStream, Class<T> tClass, ImportParams params) {
        try {
            return ExcelImportUtil.importExcel(inputStream, tClass, params);
        } catch (NoSuchElementException e1) {
            throw new BusinessException("Excel file cannot be empty");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> List<T> importExcel(MultipartFile multipartFile, Class<T> tClass, ImportParams params) {
        // Try-with-resources closes the upload stream after parsing. Only IOException from opening
        // or closing reaches this catch, since the inner import throws only unchecked exceptions.
        try (InputStream inputStream = multipartFile.getInputStream()) {
            return importExcel(inputStream, tClass, params);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> List<T> importExcel(InputStream inputStream, Class<T> tClass) {
        return importExcel(inputStream, tClass, new ImportParams());
    }

    public static <T> List<T> importExcel(MultipartFile multipartFile, Class<T> tClass) {
        return importExcel(multipartFile, tClass, new ImportParams());
    }

    public static <T> Workbook exportExcel(Collection<T> list, Class<T> pojoClass, ExportParams params) {
        // The library takes params first, so the arguments are reordered here.
        return ExcelExportUtil.exportExcel(params, pojoClass, list);
    }

    public static <T> Workbook exportExcel(Collection<T> list, Class<T> pojoClass) {
        return exportExcel(list, pojoClass, new ExportParams());
    }

    public static void downLoad(String fileName, Workbook workbook) {
        HttpServletResponse response = WebUtils.currentResponse();
        HttpServletRequest request = WebUtils.currentRequest();

        try {
            // The name is encoded against the current request before it goes into the
            // Content-Disposition header.
            fileName = WebUtils.encodeFileName(request, fileName);
            response.setCharacterEncoding("UTF-8");
            response.setHeader("content-Type", "application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename=" + fileName);

            // Headers are set before the body is written, because writing can commit the response
            // and later header changes would be lost.
            workbook.write(response.getOutputStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
