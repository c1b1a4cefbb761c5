/*
 * Converts Chinese text to pinyin in several shapes: full lowercase, camel case,
 * underscore-separated and initials only. All of them use one shared pinyin4j output format that
 * is set up once when the class loads. Each method trims the input and walks it a character at a
 * time. Only characters in the CJK range 4E00–9FA5 become pinyin, and each takes the first reading
 * pinyin4j lists. The underscore form is built by reshaping the camel form.
 */
package com.cyvonix.web.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * @ClassName PinyinUtils
 * @Description 拼音转换工具
 */
public abstract class PinyinUtils {

	/**
	 * Shared by every method and configured only in the static block, so after class loading the
	 * shown code never changes it.
	 */
	private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	
	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as the letter v, so every reading comes out as plain ASCII letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}
	
	/**
	 * 获取全拼小写字符串（去除空格）
	 * <p>如：获取“拼音之”，返回“pinyinzhi”</p>
	 * @param src 汉字字符串
	 * @return String 拼音字符串
	 */
	public static String getLowerPinyin(String src){
		// Input that Assert.hasText rejects is handed back unchanged instead of being converted.
		if(!Assert.hasText(src))return src;
		try {
			src = src.trim();
			StringBuilder output = new StringBuilder();
			for(char word : src.toCharArray()){
				//中文
				if(Character.toString(word).matches("[\\u4E00-\\u9FA5]+")){
					String[] py = PinyinHelper.toHanyuPinyinStringArray(word, format);
					// A character with several readings uses only the first one listed, with no
					// choice made by context.
					output.append(py[0]);
				}
				//非空格
				else if(!Character.isSpaceChar(word)){
					// Other non-space characters are kept and lowercased, while spaces are
					// dropped, so "Ab 拼" gives "abpin".
					output.append(Character.isUpperCase(word)?Character.toLowerCase(word):word);
				}
			}
			return output.toString();
		} catch (BadHanyuPinyinOutputFormatCombination ex) {
			// The format is fixed in the static block, so this checked exception is wrapped rather
			// than declared.
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * 获取驼峰形式的拼音字符串（每个拼音及空格后首字母大写）
	 * <p>如：获取“get My拼音”，返回“GetMyPinYin”</p>
	 * @param src 汉字字符串
	 * @return String 拼音字符串
	 */
	public static String getCamelPinyin(String src) {
		if(!Assert.hasText(src))return src;
		try {
			// Starts true so the first letter of the result is uppercase.
			boolean nextUpper = true;
			src = src.trim();
			StringBuilder output = new StringBuilder();
			for(char word : src.toCharArray()){
				//中文
				if(Character.toString(word).matches("[\\u4E00-\\u9FA5]+")){
					String[] py = PinyinHelper.toHanyuPinyinStringArray(word, format);
					// Each syllable has its first letter uppercased and the rest left lowercase,
					// and then forces the next non-Chinese letter uppercase too, so "拼a" gives
					// "PinA".
					output.append(py[0].substring(0, 1).toUpperCase());
					output.append(py[0].substring(1));
					nextUpper=true;
				}
				//空格
				else if(Character.isSpaceChar(word)){
					// Spaces are dropped but mark the next letter as the start of a word.
					nextUpper=true;
				}
				//其他字符
				else{
					if(nextUpper){
						output.append(Character.toUpperCase(word));
					}else{
						output.append(Character.toLowerCase(word));
					}
					// Letters inside a non-Chinese run are lowercased, so "gET" becomes "Get".
					nextUpper=false;
				}
			}
			return output.toString();
		} catch (BadHanyuPinyinOutputFormatCombination ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * 获取以下划线分隔的小写拼音字符串
	 * <p>如：获取“get My拼音”，返回“get_my_pin_yin”</p>
	 * @param src 汉字字符串
	 * @return String 拼音字符串
	 */
	public static String getCodecPinyin(String src) {
		if(!Assert.hasText(src))return src;
		boolean isFirst = true;
		// In the camel form only word and syllable starts are uppercase, so each uppercase letter
		// marks a boundary: "GetMyPinYin" becomes "get_my_pin_yin".
		String words = getCamelPinyin(src);
		StringBuilder output = new StringBuilder();
		for(char word : words.toCharArray()){
			if(Character.isUpperCase(word)){
				if(!isFirst){
					output.append('_');
				}else{
					// No underscore goes before the first uppercase letter, so the result never
					// starts with one.
					isFirst=false;
				}
				output.append(Character.toLowerCase(word));
			}else{
				// Digits and other characters without case pass through and never start a new
				// segment.
				output.append(word);
			}
		}
		return output.toString();
	}
	
	/**
	 * 获取汉字的拼音首字母（忽略非汉字字符）
	 * <p>如：获取“拼音之”，返回“pyz”</p>
	 * @param src 汉字字符串
	 * @return String 拼音字符串
	 */
	public static String getInitialChar(String src) {
		if(!Assert.hasText(src))return src;
		try {
			src = src.trim();
			StringBuilder output = new StringBuilder();
			for(char word : src.toCharArray()){
				//中文
				if(Character.toString(word).matches("[\\u4E00-\\u9FA5]+")){
					String[] py = PinyinHelper.toHanyuPinyinStringArray(word, format);
					// Non-Chinese characters, Latin letters included, are skipped entirely.
					output.append(py[0].charAt(0));
				}
			}
			return output.toString();
		} catch (BadHanyuPinyinOutputFormatCombination ex) {
			throw new RuntimeException(ex);
		}
	}
	
}
