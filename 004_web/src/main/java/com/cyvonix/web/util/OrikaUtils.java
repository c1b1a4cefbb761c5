/*
 * Copies objects with one shared Orika mapper factory. map converts between bean classes by
 * default field matching. beanToMap turns a bean's properties into a String-keyed map, registering
 * a class map for the bean's runtime class the first time that class is seen.
 */
package com.cyvonix.web.util;

import java.util.Map;

import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.DefaultMapperFactory;
import ma.glasnost.orika.metadata.Type;
import ma.glasnost.orika.metadata.TypeBuilder;
import ma.glasnost.orika.metadata.TypeFactory;

/**
 * 对象映射工具（Orika）
 */
public abstract class OrikaUtils {

    private static final MapperFactory FACTORY = new DefaultMapperFactory.Builder().build();

    private static final Type<Map<String, Object>> MAP_TYPE = new TypeBuilder<Map<String, Object>>() {
    }.build();

    public static <T> T map(Object source, Class<T> clazz) {
        return FACTORY.getMapperFacade().map(source, clazz);
    }

    /**
     * Bean 的属性转为字典
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> beanToMap(Object bean) {
        Type<Object> beanType = TypeFactory.valueOf((Class<Object>) bean.getClass());
        // The existence check and the registration share one lock, so two threads mapping the same
        // new class cannot both register it.
        synchronized (FACTORY) {
            if (!FACTORY.existsRegisteredMapper(beanType, MAP_TYPE, false)) {
                FACTORY.classMap(beanType, MAP_TYPE).byDefault().register();
            }
        }
        // Passing both explicit types selects the bean-to-map class map registered above; bean
        // must not be null, as getClass is called on it first.
        return FACTORY.getMapperFacade().map(bean, beanType, MAP_TYPE);
    }
}
