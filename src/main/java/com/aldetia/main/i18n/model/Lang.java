/*
 * Plain bean for a language, with its code and display name.
 */
package com.aldetia.main.i18n.model;

/**
 * 语言
 */
public class Lang {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
