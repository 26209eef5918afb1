/*
 * Plain bean for an environment, identified by code and carrying a display name.
 */
package com.aldetia.main.config.model;

/**
 * 环境
 */
public class Environment {

	private String code;
	/**
	 * Code of another environment this one sits under; may be null.
	 */
	private String parentCode;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
