package com.aldetia.util.json;

import java.io.InputStream;
import java.io.Writer;

/**
 * JSON编码与解码接口
 * 
 * @see JacksonCodec
 * @see Jackson2Codec
 * @see FastJsonCodec
 */
public interface JsonCodec {

	/**
	 * 设置默认的日期时间格式
	 * 
	 * @param dateFormatPattern
	 *            日期时间格式
	 */
	void setDefaultDateFormat(String dateFormatPattern);

	/**
	 * 转成JSON<br>
	 * 注：当前Bean的某个属性为java类处理<br>
	 * （1）属性是Date<br>
	 * （2）属性是基本类,则不进行转换<br>
	 * 
	 * @param obj
	 *            对象
	 * @param dateFormatPattern
	 *            日期时间格式
	 * @return 转换后的JSON字符串
	 * @see java.util.Date
	 * @see Integer
	 * @see String
	 */
	String toJson(Object obj, String dateFormatPattern);

	/**
	 * 转成JSON，可设置不想转换的字段名称<br>
	 * 排除属性可以有以下格式：<br>
	 * （1）banner.allBanner[0].xxx：表示根目录下的banner的allBanner属性数组中的第1个元素的xxx属性<br>
	 * （2）xxx.*：表示属性xxx下的所有属性<br>
	 * （3）*.xxx：表示所有名称末尾为xxx的属性<br>
	 * 注：当前Bean的某个属性为java类处理<br>
	 * （1）属性是Date<br>
	 * （2）属性是基本类,则不进行转换<br>
	 * 
	 * @param obj
	 *            对象
	 * @param excludeProperties
	 *            不想转换的字段名称
	 * @return 转换后的JSON字符串
	 */
	String toJson(Object obj, String... excludeProperties);

	/**
	 * 转成JSON，可设置不想转换的字段名称<br>
	 * 排除属性可以有以下格式：<br>
	 * （1）banner.allBanner[0].xxx：表示根目录下的banner的allBanner属性数组中的第1个元素的xxx属性<br>
	 * （2）xxx.*：表示属性xxx下的所有属性<br>
	 * （3）*.xxx：表示所有名称末尾为xxx的属性<br>
	 * 注：当前Bean的某个属性为java类处理<br>
	 * （1）属性是Date<br>
	 * （2）属性是基本类,则不进行转换<br>
	 * 
	 * @param obj
	 *            对象
	 * @param includeProperties
	 *            转方的字段名称
	 * @param excludeProperties
	 *            不想转换的字段名称
	 * @return 转换后的JSON字符串
	 * @see #toJson(Object, String...)
	 */
	String toJson(Object obj, String[] includeProperties,
			String... excludeProperties);

	/**
	 * 转成JSON，可设置不想转换的字段名称
	 * 
	 * @param writer
	 *            写入的输出流
	 * @param obj
	 *            对象
	 * @param excludeProperties
	 *            不想转换的字段名称
	 * @see #toJson(Object, String...)
	 */
	void writeJson(Writer writer, Object obj, String... excludeProperties);

	/**
	 * 转成JSON，可设置不想转换的字段名称
	 * 
	 * @param writer
	 *            写入的输出流
	 * @param obj
	 *            对象
	 * @param includeProperties
	 *            转方的字段名称
	 * @param excludeProperties
	 *            不想转换的字段名称
	 * @see #toJson(Object, String[], String...)
	 */
	void writeJson(Writer writer, Object obj, String[] includeProperties,
			String... excludeProperties);

	/**
	 * JSON转对象
	 * 
	 * @param clazz
	 *            将JSON要转出的类型
	 * @param json
	 *            JSON串
	 * @return 转换后的对象
	 * @see #toJson(Object, String...)
	 */
	<T> T toBean(Class<T> clazz, String json);

	/**
	 * JSON转对象
	 * 
	 * @param clazz
	 *            将JSON要转出的类型
	 * @param json
	 *            JSON串
	 * @param dateFormatPattern
	 *            日期时间格式,日期时间的属性将使用此格式进行转换
	 * @return 转换后的对象
	 * @see #toJson(Object, String)
	 */
	<T> T toBean(Class<T> clazz, String json, String dateFormatPattern);

	/**
	 * JSON输入流转对象
	 * 
	 * @param clazz
	 *            将JSON要转出的类型
	 * @param is
	 *            JSON输入流
	 * @return 转换后的对象
	 * @see #toJson(Object, String...)
	 */
	<T> T toBean(Class<T> clazz, InputStream is);
}
