/*
 * Plain bean for one translated text: the value of a key in a language, scoped to an application.
 */
package com.aldetia.main.i18n.model;

/**
 * 语言信息
 */
public class I18n {

	private String lang;
	private String key;
	private String value;
	private String appId;

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
