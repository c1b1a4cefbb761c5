/*
 * Runs Bean Validation on each argument whose parameter is marked @Valid on the target method,
 * before the call proceeds. Annotations are read from the most specific method on the target
 * class, not the interface method. The first argument with violations stops the call with a
 * ConstraintViolationException whose message gives that argument's index and each violating
 * property. Arguments after it are not checked.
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
 * <p>BEAN校验方法拦截器</p>
 */
public class ValidMethodInterceptor implements MethodInterceptor {

    /**
     * Built once when the class loads and shared by every instance and call.
     */
    private static final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // here check the proxy.this
        if (null == invocation.getThis()) {
            return null;
        }
        Class<?> targetClass = AopUtils.getTargetClass(invocation.getThis());
        Method targetMethod = ClassUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
        Object[] args = invocation.getArguments();
        // There is one annotation array per parameter, in declaration order, so position i lines
        // up with args[i].
        Annotation[][] paramAnnotationArray = targetMethod.getParameterAnnotations();
        for (Annotation[] paramAnnotations : paramAnnotationArray) {
            // indexOf compares the arrays by identity, and each parameter has its own annotation
            // array, so even two parameters that are both just @Valid get their own index and
            // both arguments are validated.
            int index = ArrayUtils.indexOf(paramAnnotationArray, paramAnnotations);
            for (Annotation paramAnnotation : paramAnnotations) {
                // Only javax.validation.Valid triggers a check; constraint annotations placed
                // directly on a parameter, such as @NotNull, are not evaluated here.
                if (paramAnnotation instanceof Valid && null != args[index]) {
                    // A null argument is not validated, so the call proceeds.
                    Set<ConstraintViolation<Object>> constraintViolations = validator.validate(args[index]);
                    if (!constraintViolations.isEmpty()) {
                        String debugMessage = debugMessage(targetMethod, index, constraintViolations);
                        throw new ConstraintViolationException(debugMessage, constraintViolations);
                    }
                }
            }
        }
        return invocation.proceed();
    }

    /**
     * Example result: "Validation failed for argument at index 1 in method: ..., with 2 error(s):
     * [Field 'name' error reason: ...] [Field 'age' error reason: ...]". The order of the entries
     * follows the set's iteration order.
     */
    private String debugMessage(Method targetMethod, int argIndex, Set<ConstraintViolation<Object>> constraintViolations) {
        StringBuilder msg = new StringBuilder();
        msg.append("Validation failed for argument at index ")
                .append(argIndex)
                .append(" in method: ")
                .append(targetMethod.toGenericString())
                .append(", with ").append(constraintViolations.size()).append(" error(s):");
        for (ConstraintViolation<Object> constraintViolation : constraintViolations) {
            msg.append(" [")
                    .append("Field '")
                    .append(constraintViolation.getPropertyPath())
                    .append("' error reason: ")
                    .append(constraintViolation.getMessage())
                    .append("]");
        }
        return msg.toString();
    }

}
