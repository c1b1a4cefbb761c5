/*
 * Fills placeholders in a string from a key-value map, using either caller-chosen markers or the
 * default ${ and }. The scan runs left to right, looks up each key, and expands the value itself
 * before inserting it.
 */
package com.cyvonix.web.util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName TextUtils
 * @Description 文本处理工具类
 */
public abstract class TextUtils {
	
	private static final Logger log = LoggerFactory.getLogger(TextUtils.class);
	
	private static final String PREFIX = "${";
	
	private static final String SUFFIX = "}";

	/**
	 * 普通字符串参数替换
	 * @param prefix 前缀
	 * @param suffix 后缀
	 * @param text 文本串
	 * @param map 参数值字典
	 * @return
	 */
	public static String replace(String prefix,String suffix,String text,Map<String,String> map){
		if(!Assert.hasText(text)||Assert.isEmpty(map))return text;
		StringBuilder builder = new StringBuilder(text);
		int startIndex = builder.indexOf(prefix);
		while(startIndex != -1){
			// The suffix is searched for only after the prefix, so "${a}" yields the key "a"; if
			// no suffix follows, the scan stops and the rest stays as is.
			int endIndex = builder.indexOf(suffix, startIndex + prefix.length());
			if(endIndex != -1){
				int nextIndex = endIndex + suffix.length();
				String key = builder.substring(startIndex + prefix.length(), endIndex);
				String value = map.get(key);
				if(Assert.notNull(value)) {
					// Placeholders nested inside a value are expanded with the default ${ }
					// markers, whatever markers the outer call uses, and without the key itself,
					// so a value that refers back to its own key is left as it is.
					Map<String,String> rest = new HashMap<>(map);
					rest.remove(key);
					value = replace(value,rest);
					builder.replace(startIndex, endIndex + suffix.length(), value);
					// The next search resumes after the inserted value so it is not scanned again;
					// for "${a}x" with a="yy", that is index 2.
					nextIndex = startIndex + value.length();
				}else{
					// An unresolved placeholder stays in the text, and the scan moves past its
					// suffix.
					log.warn("Could not resolve "+prefix+key+suffix);
				}
				startIndex = builder.indexOf(prefix, nextIndex);
			}else{
				startIndex = -1;
			}
		}
		return builder.toString();
	}
	
	/**
	 * 普通字符串参数替换
	 * @param text 文本串
	 * @param map 参数值字典
	 * @return
	 */
	public static String replace(String text,Map<String,String> map){
		return replace(PREFIX,SUFFIX,text,map);
	}
	
}
