/*
 * Maps exceptions that escape request handling to HTTP responses. Spring routes each exception to
 * the handler whose declared type is closest to it, so the Throwable handler only gets what no
 * other handler matches. Not-found, wrong-method, unauthorized and forbidden cases answer with a
 * bare status and no body. The remaining cases answer 400 with an ApiResponse whose message is a
 * short summary and whose details is the exception's own message, and every handler but the
 * not-found one logs what it caught.
 */
package com.cyvonix.web;

import com.cyvonix.web.exception.BusinessException;
import com.cyvonix.web.exception.PermissionException;
import com.cyvonix.web.exception.UnauthorizedException;
import com.cyvonix.web.model.ApiResponse;

import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * 全局异常处理器。
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * 资源不存在。
     */
    @ExceptionHandler(NoHandlerFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public void handle() {
    }

    /**
     * 不支持的请求方法。
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    public void handle(HttpRequestMethodNotSupportedException ex) {
        // Logged at warn level with the message only and no stack trace; the client receives just
        // the 405 status.
        log.warn(ex.getMessage());
    }

    /**
     * 认证异常。
     */
    @ExceptionHandler(UnauthorizedException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public void handle(UnauthorizedException ex) {
        log.warn(ex.getMessage());
    }

    /**
     * 权限异常。
     */
    @ExceptionHandler(PermissionException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public void handle(PermissionException ex) {
        log.warn(ex.getMessage());
    }

    /**
     * 类型异常。
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ApiResponse handle(HttpMessageNotReadableException ex) {
        // The fixed summary is sent as the message and the parser's own text goes into details,
        // while the full stack trace is logged at error level.
        final String message = "参数类型异常。";
        log.error(message, ex);
        return ApiResponse.builder().message(message).details(ex.getMessage()).build();
    }

    /**
     * 缺少请求参数。
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ApiResponse handle(MissingServletRequestParameterException ex) {
        final String message = "缺少请求参数。";
        log.error(message, ex);
        return ApiResponse.builder().message(message).details(ex.getMessage()).build();
    }

    /**
     * 验证异常。
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ApiResponse handle(MethodArgumentNotValidException ex) {
        // Only the first field error, or the first object error when no field failed, is reported,
        // and its default message becomes the response message.
        BindingResult result = ex.getBindingResult();
        ObjectError error = result.hasFieldErrors() ? result.getFieldError() : result.getGlobalError();
        // This default message becomes both the log text and the response message, while details
        // holds the exception text covering every failed binding.
        final String message = error.getDefaultMessage();
        log.error(message, ex);
        return ApiResponse.builder().message(message).details(ex.getMessage()).build();
    }

    /**
     * 验证约束异常。
     */
    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ApiResponse handle(ConstraintViolationException ex) {
        // Details carries the exception's text; the message stays a fixed summary.
        final String message = "验证约束异常。";
        log.error(message, ex);
        return ApiResponse.builder().message(message).details(ex.getMessage()).build();
    }

    /**
     * 业务异常。
     */
    @ExceptionHandler(BusinessException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ApiResponse handle(BusinessException ex) {
        // The business exception supplies its own summary as the response message, and its message
        // goes into details.
        final String message = ex.getSummary();
        // Only the wrapped cause is handed to the logger, so the logged stack trace is the cause's
        // rather than the business exception's.
        log.error(message, ex.getCause());
        return ApiResponse.builder().message(message).details(ex.getMessage()).build();
    }

    /**
     * 其他所有异常。
     */
    @ExceptionHandler(Throwable.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ApiResponse handle(Throwable ex) {
        // This receives anything the handlers above do not match and still answers 400, returning
        // the raw exception message in details.
        final String message = "其他未知异常。";
        log.error(message, ex);
        return ApiResponse.builder().message(message).details(ex.getMessage()).build();
    }

}
