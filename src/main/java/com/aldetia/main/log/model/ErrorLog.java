/*
 * Plain bean recording one error message for an application and the time it happened, typed as
 * ILog like the action log.
 */
package com.aldetia.main.log.model;

import com.aldetia.log.model.ILog;

import java.util.Date;

/**
 * 错误日志
 */
public class ErrorLog implements ILog {

	/**
	 * Boxed, so it can stay null until an id is assigned.
	 */
	private Long id;
	private String appid;
	private String message;
	private Date errorTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getErrorTime() {
		return errorTime;
	}

	public void setErrorTime(Date errorTime) {
		this.errorTime = errorTime;
	}
}
