/*
 * Plain bean recording one user action as a log entry: what was done and in what detail, by whom,
 * from which address, for which application and when. It implements ILog so it can be handled like
 * the other log types.
 */
package com.aldetia.main.log.model;

import com.aldetia.log.model.ILog;

import java.util.Date;

/**
 * 操作日志
 */
public class ActionLog implements ILog {

	/**
	 * Boxed, so it can stay null until an id is assigned.
	 */
	private Long id;
	private String actionName;
	private String detail;
	private String operator;
	private String ip;
	/**
	 * Spelled appid here, unlike appId in the config and i18n models.
	 */
	private String appid;
	private Date actionTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public Date getActionTime() {
		return actionTime;
	}

	public void setActionTime(Date actionTime) {
		this.actionTime = actionTime;
	}
}
