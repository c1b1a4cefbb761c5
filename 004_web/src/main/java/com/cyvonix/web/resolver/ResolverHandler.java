/*
 * Contract for turning one input stream into a list of entities.
 */
package com.cyvonix.web.resolver;

import java.io.InputStream;
import java.util.List;

/**
 * 把输入流解析为实体列表
 */
public abstract class ResolverHandler<T> {

    public abstract List<T> resolve(InputStream is);
}
