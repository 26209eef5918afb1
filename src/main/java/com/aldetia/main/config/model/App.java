/*
 * Plain bean for an application, identified by appId and carrying a display name.
 */
package com.aldetia.main.config.model;

/**
 * 应用
 */
public class App {

	private String appId;
	private String name;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
