/*
 * Turns exceptions thrown while a web request is handled into HTTP responses, as a Spring
 * @RestControllerAdvice. Framework errors such as a missing handler, a wrong method or an
 * unreadable body get a fixed status from @ResponseStatus and no body. Validation, business,
 * authentication and remote-call errors become an ErrorInfo with a short summary and the exception
 * message. That ErrorInfo is sent through logger, which also attaches it to the request's
 * LogRecord. Retry and proxy wrappers are unwrapped and sent back through the Throwable handler,
 * which re-dispatches known types by instanceof and answers everything else with 400.
 */
package com.cyvonix.web.configurer;

import com.cyvonix.web.exception.BusinessException;
import com.cyvonix.web.exception.NoPermissionException;
import com.cyvonix.web.exception.OkHttpException;
import com.cyvonix.web.exception.UnauthorizedException;
import com.cyvonix.web.model.ErrorInfo;
import com.cyvonix.web.model.LogRecord;
import com.cyvonix.web.util.Assert;
import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryException;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.catalina.connector.ClientAbortException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.InvalidMediaTypeException;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * 拦截请求后处理异常抛出
 *
 */
@RestControllerAdvice
public class GlobalExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Builds the response from the given status and ErrorInfo body. If the current thread is bound
     * to a servlet request whose attribute, keyed by LogRecord's class name, holds a LogRecord,
     * the same ErrorInfo is stored as that record's response so the log matches what the client
     * receives. Without a request context the attribute step is skipped.
     */
    ResponseEntity<ErrorInfo> logger(final Integer status, final ErrorInfo record) {
        final RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (null != attributes) {
            final HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
            final Object attribute = request.getAttribute(LogRecord.class.getName());
            // instanceof is false for null, so a request that carries no record is left unchanged.
            if (attribute instanceof LogRecord) {
                LogRecord logRecord = (LogRecord) attribute;
                logRecord.setResponse(record);
            }
        }
        // The status is passed as a raw int, so a non-standard code such as 453 reaches the client
        // unchanged.
        return ResponseEntity.status(status).body(record);
    }

    /**
     * 客户端主动取消或者重连 异常
     */
    @ExceptionHandler(ClientAbortException.class)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @SuppressWarnings("unused")
    public void ignore() {
        // Nothing is written back because the client connection is gone; only a warning is logged,
        // with status 204.
        log.warn("Client abort connection exception");
    }

    /**
     * 处理Spring找不到处理链
     */
    @ExceptionHandler(NoHandlerFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @SuppressWarnings("unused")
    public void handle() {
    }

    /**
     * 处理方法不支持的异常
     *
     * @param ex
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    @SuppressWarnings("unused")
    public void handle(HttpRequestMethodNotSupportedException ex) {
        log.warn(ex.getMessage());
    }

    /**
     * 处理不可读异常
     *
     * @param ex
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @SuppressWarnings("unused")
    public void handle(HttpMessageNotReadableException ex) {
        log.warn(ex.getMessage());
    }

    /**
     * 处理无效媒体类型异常
     *
     * @param ex
     */
    @ExceptionHandler(InvalidMediaTypeException.class)
    @ResponseStatus(HttpStatus.UNSUPPORTED_MEDIA_TYPE)
    @SuppressWarnings("unused")
    public void handle(InvalidMediaTypeException ex) {
        log.warn(ex.getMessage());
    }

    /**
     * 处理不支持的媒体类型
     *
     * @param ex
     */
    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    @ResponseStatus(HttpStatus.UNSUPPORTED_MEDIA_TYPE)
    @SuppressWarnings("unused")
    public void handle(HttpMediaTypeNotSupportedException ex) {
        log.warn(ex.getMessage());
    }

    /**
     * 处理登录认证异常
     *
     * @param ex
     */
    @ExceptionHandler(UnauthorizedException.class)
    public ResponseEntity<ErrorInfo> handle(UnauthorizedException ex) {
        String summary = "登录认证失败";
        // The status comes from the exception rather than being fixed here, so one handler can
        // answer with 401 or any other code the thrower chose.
        log.warn("[{}] {} - {}", ex.getStatus(), summary, ex.getMessage());
        return logger(ex.getStatus(), ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 处理权限拒绝异常
     *
     * @param ex
     */
    @ExceptionHandler(NoPermissionException.class)
    public ResponseEntity<ErrorInfo> handle(NoPermissionException ex) {
        String summary = "权限验证失败";
        log.warn("[{}] {} - {}", ex.getStatus(), summary, ex.getMessage());
        return logger(ex.getStatus(), ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 处理参数类型不匹配异常
     *
     * @param ex
     */
    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    public ResponseEntity<ErrorInfo> handle(MethodArgumentTypeMismatchException ex) {
        String summary = "参数类型异常";
        // 453 is the non-standard status this class uses for parameter, validation, binding,
        // constraint and remote-service failures.
        log.warn("[{}] {} - {}", 453, summary, ex.getMessage());
        return logger(453, ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 处理缺少请求参数异常
     *
     * @param ex
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    public ResponseEntity<ErrorInfo> handle(MissingServletRequestParameterException ex) {
        String summary = "缺少请求参数";
        log.warn("[{}] {} - {}", 453, summary, ex.getMessage());
        return logger(453, ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 处理参数验证异常
     *
     * @param ex
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<ErrorInfo> handle(MethodArgumentNotValidException ex) {
        BindingResult result = ex.getBindingResult();
        // getFieldError returns the first field error, or null when only object-level errors
        // exist; in that case the generic summary is kept. The full error text still goes to
        // debugMessage.
        FieldError error = result.getFieldError();
        String summary = "验证参数异常";
        if (null != error) {
            summary = error.getDefaultMessage();
        }
        log.warn("[{}] {} - {}", 453, summary, ex.getMessage());
        return logger(453, ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 处理实体绑定异常
     *
     * @param ex
     */
    @ExceptionHandler(BindException.class)
    public ResponseEntity<ErrorInfo> handle(BindException ex) {
        BindingResult result = ex.getBindingResult();
        // The same first-field-error rule applies here as for MethodArgumentNotValidException.
        FieldError error = result.getFieldError();
        String summary = "绑定参数异常";
        if (null != error) {
            summary = error.getDefaultMessage();
        }
        log.warn("[{}] {} - {}", 453, summary, ex.getMessage());
        return logger(453, ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 处理约束验证异常
     *
     * @param ex
     */
    @ExceptionHandler(ConstraintViolationException.class)
    public ResponseEntity<ErrorInfo> handle(ConstraintViolationException ex) {
        Set<ConstraintViolation<?>> violations = ex.getConstraintViolations();
        // Only the first violation the set's iterator yields supplies the summary; all violations
        // still appear in the exception message used as debugMessage.
        ConstraintViolation<?> violation = violations.iterator().next();
        String summary = violation.getMessage();
        log.warn("[{}] {} - {}", 453, summary, ex.getMessage());
        return logger(453, ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 处理业务异常
     *
     * @param ex
     */
    @ExceptionHandler(BusinessException.class)
    public ResponseEntity<ErrorInfo> handle(BusinessException ex) {
        // When details are blank, the log line leaves them out and shows only status and message.
        if (Assert.isBlank(ex.getDetails())) {
            log.warn("[{}] {}", ex.getStatus(), ex.getMessage());
        } else {
            log.warn("[{}] {} - {}", ex.getStatus(), ex.getMessage(), ex.getDetails());
        }
        // Unlike the other handlers, the exception's own message is the client-facing
        // errorMessage, details become debugMessage, and the status is taken from the exception.
        return logger(ex.getStatus(), ErrorInfo.builder().errorMessage(ex.getMessage()).debugMessage(ex.getDetails()).build());
    }

    /**
     * 处理远程服务异常
     *
     * @param ex
     */
    @ExceptionHandler(OkHttpException.class)
    public ResponseEntity<ErrorInfo> handle(OkHttpException ex) {
        String summary = "远程服务异常";
        log.warn("[{}] {} - {}", 453, summary, ex.getMessage());
        return logger(453, ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }

    /**
     * 处理重试异常
     *
     * @param ex
     */
    @ExceptionHandler(value = RetryException.class)
    public ResponseEntity<ErrorInfo> handle(RetryException ex) {
        // The last failed attempt's cause decides the response, not the retry wrapper. Passing it
        // to the Throwable handler re-checks its type: a BusinessException thrown on the final try
        // ends in the BusinessException handler with that exception's status.
        Attempt<?> attempt = ex.getLastFailedAttempt();
        return handle(attempt.getExceptionCause());
    }

    /**
     * 处理代理抛出的未声明异常，交由其原因处理
     *
     * @param ex
     */
    @ExceptionHandler(value = UndeclaredThrowableException.class)
    public ResponseEntity<ErrorInfo> handle(UndeclaredThrowableException ex) {
        // The cause is the checked exception the proxied method threw; it goes through the same
        // instanceof routing as any other cause.
        return handle(ex.getCause());
    }

    /**
     * 处理不可明确异常
     *
     * @param ex
     */
    @ExceptionHandler(Throwable.class)
    public ResponseEntity<ErrorInfo> handle(Throwable ex) {
        // Needed because causes reach this method directly from the unwrapping handlers, bypassing
        // Spring's exception-type dispatch. Only these seven types are re-dispatched; any other
        // wrapped exception falls through to 400.
        if (ex instanceof UndeclaredThrowableException) {
            // Nested wrappers are unwrapped again. For example, an UndeclaredThrowableException
            // around a RetryException whose last attempt threw a BusinessException resolves to the
            // BusinessException handler.
            return handle((UndeclaredThrowableException) ex);
        }
        if (ex instanceof RetryException) {
            return handle((RetryException) ex);
        }
        if (ex instanceof ConstraintViolationException) {
            return handle((ConstraintViolationException) ex);
        }
        if (ex instanceof OkHttpException) {
            return handle((OkHttpException) ex);
        }
        if (ex instanceof BusinessException) {
            return handle((BusinessException) ex);
        }
        if (ex instanceof UnauthorizedException) {
            return handle((UnauthorizedException) ex);
        }
        if (ex instanceof NoPermissionException) {
            return handle((NoPermissionException) ex);
        }
        // Anything else is logged at error level with its stack trace, unlike the warn-level
        // handlers. It is answered with 400 and the raw exception message as debugMessage.
        String summary = "其他未知异常";
        log.error(String.format("[%s] %s", HttpStatus.BAD_REQUEST.value(), summary), ex);
        return logger(HttpStatus.BAD_REQUEST.value(), ErrorInfo.builder().errorMessage(summary).debugMessage(ex.getMessage()).build());
    }
}
