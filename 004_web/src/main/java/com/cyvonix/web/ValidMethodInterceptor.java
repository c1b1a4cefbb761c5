/*
 * Checks a call's @Valid arguments before letting the call run. invoke finds the concrete method
 * on the target class, walks its parameter annotations and validates each non-null @Valid argument
 * with one shared validator. The first argument that has violations stops the call with a
 * ConstraintViolationException whose text comes from debugMessage. The call proceeds only when
 * every checked argument passes.
 */
package com.cyvonix.web;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Valid;
import javax.validation.Validation;
import javax.validation.Validator;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.util.ClassUtils;

/**
 * 验证方法参数的增强
 */
public class ValidMethodInterceptor implements MethodInterceptor {

    /**
     * Built once when the class loads and shared by every instance and every call.
     */
    private static Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // 获取请求服务的原本方法
        Class<?> targetClass = AopUtils.getTargetClass(invocation.getThis());
        // Annotations are read from the implementing class's method, so @Valid placed there is
        // seen even when the call comes in through an interface method.
        Method targetMethod = ClassUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
        Object[] arguments = invocation.getArguments();

        // 验证参数合法化
        Annotation[][] parameterAnnotations = targetMethod.getParameterAnnotations();
        for (Annotation[] annotations : parameterAnnotations) {
            // The row's position is used as the argument index; indexOf compares arrays by
            // identity, so it finds this row's own slot.
            int index = ArrayUtils.indexOf(parameterAnnotations, annotations);
            for (Annotation annotation : annotations) {
                // A null argument is not validated, so a missing @Valid object passes this check.
                if (annotation instanceof Valid && null != arguments[index]) {
                    // 校验标注 @Valid 的参数
                    Set<ConstraintViolation<Object>> violations = validator.validate(arguments[index]);
                    // 存在校验错误时抛出异常
                    if (!violations.isEmpty()) {
                        String debugMessage = this.debugMessage(targetMethod, index, violations);
                        throw new ConstraintViolationException(debugMessage, violations);
                    }
                }
            }
        }

        return invocation.proceed();
    }

    /**
     * Builds text such as "Validation failed for argument at index 0 in method: public void
     * Svc.save(Foo), with 1 error(s): [Field 'name' error reason: must not be null]", with one
     * bracket per violation in the set's iteration order.
     */
    private String debugMessage(Method method, int index, Set<ConstraintViolation<Object>> violations) {
        StringBuilder builder = new StringBuilder();
        builder.append("Validation failed for argument at index ").append(index);
        builder.append(" in method: ").append(method.toGenericString());
        builder.append(", with ").append(violations.size()).append(" error(s):");

        for (ConstraintViolation<Object> violation : violations) {
            builder.append(" [")
                    .append("Field '").append(violation.getPropertyPath())
                    .append("' error reason: ").append(violation.getMessage()).append("]");
        }

        return builder.toString();
    }
}
