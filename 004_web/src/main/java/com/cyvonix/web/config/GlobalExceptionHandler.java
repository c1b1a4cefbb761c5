/*
 * Turns exceptions thrown from web handlers into HTTP responses. Each handler picks a status and
 * logs at warn or error level. Most of them return an ErrorInfo body with a short summary in
 * errorMessage and the exception's detail in debugMessage. The not-found, wrong-method and
 * unsupported-media-type handlers send an empty body with a fixed status. Spring picks the closest
 * matching handler, so the Exception handler only receives what no other handler matches.
 */
package com.cyvonix.web.config;

import com.cyvonix.web.exception.BusinessException;
import com.cyvonix.web.exception.NoPermissionException;
import com.cyvonix.web.exception.OkHttpException;
import com.cyvonix.web.exception.UnauthorizedException;
import com.cyvonix.web.model.ErrorInfo;
import com.cyvonix.web.util.Assert;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * 全局异常处理
 */
@RestControllerAdvice
public class GlobalExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * 404 页面 catch
     */
    @ExceptionHandler({NoHandlerFoundException.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public void handle() {
    }

    /**
     * http请求方式不支持异常
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    public void handle(final HttpRequestMethodNotSupportedException ex) {
        // Only the message is logged, without a stack trace; the client gets status 405 and no
        // body.
        log.warn(ex.getMessage());
    }

    /**
     * 请求的 type 有问题
     */
    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    @ResponseStatus(HttpStatus.UNSUPPORTED_MEDIA_TYPE)
    public void handle(HttpMediaTypeNotSupportedException ex) {
        log.warn(ex.getMessage());
    }

    /**
     * 登录验证失败
     */
    @ExceptionHandler(UnauthorizedException.class)
    public ResponseEntity<ErrorInfo> handle(final UnauthorizedException ex) {
        String summary = "登录认证失败";

        log.warn(summary, ex);

        // The status comes from the exception, so whoever throws it decides whether the client
        // sees 401 or another code.
        return ResponseEntity.status(ex.getStatus()).body(ErrorInfo.builder()
                .errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 权限验证失败
     */
    @ExceptionHandler(NoPermissionException.class)
    public ResponseEntity<ErrorInfo> handle(final NoPermissionException ex) {
        String summary = "权限验证失败";

        log.warn(summary, ex);

        // As with login failures, the thrower's status is passed through unchanged.
        return ResponseEntity.status(ex.getStatus()).body(ErrorInfo.builder()
                .errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 消息体格式异常
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<ErrorInfo> handle(final HttpMessageNotReadableException ex) {
        String summary = "消息格式异常";
        log.error(summary, ex);

        // An unreadable request body, for example malformed JSON, maps to 400 and keeps the
        // parser's message for debugging.
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 控制器方法参数类型异常
     */
    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    public ResponseEntity<ErrorInfo> handle(final MethodArgumentTypeMismatchException ex) {
        String summary = "参数类型异常";
        log.error(summary, ex);

        // The debug message keeps the converter's text, which names the parameter and the value
        // that could not be converted.
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 缺少请求参数异常
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    public ResponseEntity<ErrorInfo> handle(final MissingServletRequestParameterException ex) {
        String summary = "缺少请求参数";
        log.error(summary, ex);

        // Missing required query or form parameters also map to 400, with the missing name in the
        // debug message.
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 方法参数校验失败
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<ErrorInfo> handle(final MethodArgumentNotValidException ex) {
        // The binding result holds every field and object error found while validating the request
        // body.
        BindingResult result = ex.getBindingResult();
        ObjectError error = result.hasFieldErrors() ? result.getFieldError() : result.getGlobalError();
        // Only the first field error's default message, or the object error's when no field failed,
        // becomes the summary; the full list stays in the debug message.
        String summary = error.getDefaultMessage();

        log.error(summary, ex);

        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * ModelAttribute 的时候参数绑定
     */
    @ExceptionHandler(BindException.class)
    public ResponseEntity<ErrorInfo> handle(final BindException ex) {
        BindingResult result = ex.getBindingResult();
        // Uses the same rule as request-body validation: the first field error wins, and the
        // object-level error is used only when no field failed.
        ObjectError error = result.hasFieldErrors() ? result.getFieldError() : result.getGlobalError();
        String summary = error.getDefaultMessage();

        log.error(summary, ex);

        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 参数约束校验异常
     */
    @ExceptionHandler(ConstraintViolationException.class)
    public ResponseEntity<ErrorInfo> handle(final ConstraintViolationException ex) {
        Set<ConstraintViolation<?>> violations = ex.getConstraintViolations();
        // Only the first violation from the set's iterator becomes the summary. For exceptions
        // thrown by ValidMethodInterceptor the set is never empty, because it throws only when
        // violations exist.
        ConstraintViolation<?> violation = violations.iterator().next();
        String summary = violation.getMessage();

        log.error(summary, ex);

        // ex.getMessage() carries the full text, for example the bracketed list built by
        // ValidMethodInterceptor.debugMessage.
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 业务相关的异常
     */
    @ExceptionHandler(BusinessException.class)
    public ResponseEntity<ErrorInfo> handle(final BusinessException ex) {
        // Without a cause, the details are handed to the logger as its argument. With a cause,
        // that cause is logged together with its stack trace.
        if (Assert.isNull(ex.getCause())) {
            log.error(ex.getMessage(), ex.getDetails());
        } else {
            log.error(ex.getMessage(), ex.getCause());
        }

        // A business exception's own message is shown to the client as-is, and its details become
        // the debug message.
        return ResponseEntity.status(ex.getStatus())
                .body(ErrorInfo.builder().errorMessage(ex.getMessage())
                        .debugMessage(ex.getDetails()).build());
    }

    /**
     * 调用第三方接口的业务异常
     */
    @ExceptionHandler(OkHttpException.class)
    public ResponseEntity<ErrorInfo> handle(final OkHttpException ex) {
        String summary = "远程服务异常";

        // The status carried by the exception is passed through, and the remote call's error text
        // goes into the debug message.
        return ResponseEntity.status(ex.getStatus())
                .body(ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 其他未知异常
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<ErrorInfo> handle(Exception ex) {
        String summary = "其他未知异常";
        log.error(summary, ex);

        // The fallback answer is 500 with a generic summary; the exception message is still
        // exposed as the debug message.
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

}
