/*
 * Retries a call annotated with @RetryStrategy using a guava-retrying Retryer. Each invoke builds
 * a wait and a stop strategy from the annotation, then runs the rest of the interceptor chain
 * through the retryer, retrying on any exception. InternalListener logs a warning for every
 * attempt that ended in an exception.
 */
package com.cyvonix.web;

import com.cyvonix.web.annotation.RetryStrategy;
import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryListener;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.StopStrategy;
import com.github.rholder.retry.WaitStrategies;
import com.github.rholder.retry.WaitStrategy;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.ProxyMethodInvocation;
import org.springframework.aop.support.AopUtils;
import org.springframework.util.ClassUtils;

/**
 * <p>Retry 方法拦截器</p>
 */
public class RetryMethodInterceptor implements MethodInterceptor {

    private final static Logger log = LoggerFactory.getLogger(RetryMethodInterceptor.class);

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // here check the proxy.this
        if (null == invocation.getThis()) {
            return null;
        }
        Class<?> targetClass = AopUtils.getTargetClass(invocation.getThis());
        Method targetMethod = ClassUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
        // try get the method annotation
        RetryStrategy annotation = targetMethod.getAnnotation(RetryStrategy.class);
        // 根据注解参数，创建重试策略
        WaitStrategy waitStrategy;
        // A positive increment makes the delay grow per attempt: with sleepMills 100 and increment
        // 50, the waits are 100, 150, 200 ms. Otherwise every wait is sleepMills.
        if(annotation.increment() > 0){
            waitStrategy = WaitStrategies.incrementingWait(annotation.sleepMills(), TimeUnit.MILLISECONDS, annotation.increment(), TimeUnit.MILLISECONDS);
        }else{
            waitStrategy = WaitStrategies.fixedWait(annotation.sleepMills(), TimeUnit.MILLISECONDS);
        }
        // retryTimes counts all attempts including the first: 3 means at most three calls. After
        // that the retryer throws its RetryException rather than the method's own exception.
        StopStrategy stopStrategy = StopStrategies.stopAfterAttempt(annotation.retryTimes());
        // 构建重试器
        Retryer<Object> retryer = RetryerBuilder.newBuilder()
                .retryIfException()
                .withWaitStrategy(waitStrategy)
                .withStopStrategy(stopStrategy)
                .withRetryListener(new InternalListener())
                .build();
        // 返回调用
        return retryer.call(() -> {
            try {
                // Each try proceeds on a clone, so it runs the whole rest of the chain again.
                return ((ProxyMethodInvocation) invocation).invocableClone().proceed();
            } catch (Throwable cause) {
                // A Callable may only throw Exception, so Errors and other Throwables are wrapped;
                // retryIfException then retries those too.
                if (cause instanceof Exception) {
                    throw (Exception) cause;
                } else {
                    throw new Exception(cause);
                }
            }
        });
    }

    /**
     * 重试监听器
     */
    private static class InternalListener implements RetryListener {

        @Override
        public <V> void onRetry(Attempt<V> attempt) {
            // onRetry is called after every attempt, so successful attempts are filtered out here.
            if (attempt.hasException()) {
                StringBuilder sb = new StringBuilder("RetryStrategy: ");
                sb.append(String.format("retry=[%s] ", attempt.getAttemptNumber()));
                // This is the elapsed time in milliseconds since the first attempt began.
                sb.append(String.format("delay=[%s] ", attempt.getDelaySinceFirstAttempt()));
                sb.append(String.format("causeBy: %s", attempt.getExceptionCause().getMessage()));
                log.warn(sb.toString());
            }
        }

    }

}
