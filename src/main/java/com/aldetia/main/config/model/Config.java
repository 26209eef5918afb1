/*
 * Plain bean for one configuration entry: a key and value belonging to an environment and an
 * application, with an active flag.
 */
package com.aldetia.main.config.model;

/**
 * 配置项
 */
public class Config {

	private String key;
	private String value;
	private String envCode;
	private String appId;
	/**
	 * An Integer rather than a boolean, so it can be null when unset.
	 */
	private Integer isActive;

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

	public String getEnvCode() {
		return envCode;
	}

	public void setEnvCode(String envCode) {
		this.envCode = envCode;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Integer getIsActive() {
		return isActive;
	}

	public void setIsActive(Integer isActive) {
		this.isActive = isActive;
	}
}
