/*
 * Plain bean for a server named within an environment, with an active flag.
 */
package com.aldetia.main.config.model;

/**
 * 服务器
 */
public class Server {

	private String name;
	private String envCode;
	private boolean isActive;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnvCode() {
		return envCode;
	}

	public void setEnvCode(String envCode) {
		this.envCode = envCode;
	}

	/**
	 * Named getIsActive rather than isIsActive, so bean tools see a property called isActive.
	 */
	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}
}
