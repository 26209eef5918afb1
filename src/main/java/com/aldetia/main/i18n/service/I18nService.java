package com.aldetia.main.i18n.service;

import com.aldetia.common.Reloadable;
import com.aldetia.main.i18n.model.Lang;

import java.util.List;

/**
 * Texts are addressed by key plus language code; Reloadable lets callers refresh them.
 */
public interface I18nService extends Reloadable {

	/**
	 * 根据key,lang获取对应的文本
	 * 
	 * @param key
	 * @param lang
	 * @return
	 */
	String getText(String key, String lang);

	/**
	 * 根据key,参数，lang生成对应语言的文本
	 * @param key
	 * @param params
	 * @param lang
	 * @return
	 */
	String getText(String key, Object[] params, String lang);

	/**
	 * 根据语言正文获取键
	 * 
	 * @param value
	 * @return
	 */
	String getKeyByValue(String value);

	/**
	 * 获取系统支持的所有语言
	 * 
	 * @return
	 */
	List<Lang> getSupportedLanguages();
}
