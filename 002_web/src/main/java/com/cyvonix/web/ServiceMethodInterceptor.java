/*
 * Validates method arguments marked @Valid before the intercepted call runs, and stops the call
 * with a ConstraintViolationException when any constraint fails. For each parameter it reads the
 * annotations of the target class's method and validates the non-null argument at the same
 * position. Only after every parameter passes does the invocation proceed.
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

public class ServiceMethodInterceptor implements MethodInterceptor {
  /**
   * Built once when the class loads and shared by every interception.
   */
  private static Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

  @Override
  public Object invoke(MethodInvocation invocation) throws Throwable {
    final Class<?> targetClass = AopUtils.getTargetClass(invocation.getThis());
    // Resolving against the target class lets @Valid declared on the implementing class's
    // parameters be seen, not only those on an interface method.
    final Method targetMethod = ClassUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
    final Object[] arguments = invocation.getArguments();

    final Annotation[][] parameterAnnotations = targetMethod.getParameterAnnotations();
    for (Annotation[] annotations : parameterAnnotations) {
      // The position of this annotation array picks the argument it belongs to.
      final int index = ArrayUtils.indexOf(parameterAnnotations, annotations);
      for (Annotation annotation : annotations) {
        // Null arguments are skipped, so a null @Valid argument passes through unchecked.
        if (annotation instanceof Valid && null != arguments[index]) {
          final Set<ConstraintViolation<Object>> violations = validator.validate(arguments[index]);
          if (!violations.isEmpty()) {
            final String debugMessage = debugMessage(targetMethod, index, violations);
            // The first failing parameter ends the loop, so later parameters are not validated and
            // the target method never runs.
            throw new ConstraintViolationException(debugMessage, violations);
          }
        }
      }
    }

    return invocation.proceed();
  }

  /**
   * Produces, for example, "Validation failed for argument at index 0 in method: ..., with 2
   * error(s): [Field 'name' error reason: ...]" followed by the other violation.
   */
  private String debugMessage(Method method, int argumentIndex, Set<ConstraintViolation<Object>> violations) {
    final StringBuilder builder = new StringBuilder();
    builder.append("Validation failed for argument at index ").append(argumentIndex);
    builder.append(" in method: ").append(method.toGenericString());
    builder.append(", with ").append(violations.size()).append(" error(s):");
    for (ConstraintViolation<Object> violation : violations) {
      builder.append(" [Field '").append(violation.getPropertyPath()).append("'");
      builder.append(" error reason: ").append(violation.getMessage()).append("]");
    }
    return builder.toString();
  }
}
