/*
 * Stamps each action log with the subclass's operator and IP, the application id and the current
 * time, then stores it through the DAO.
 */
package com.aldetia.main.log.appender;

import com.aldetia.config.Environment;
import com.aldetia.log.appender.AbstractLogAppender;
import com.aldetia.main.log.dao.ActionLogDao;
import com.aldetia.main.log.model.ActionLog;

import java.util.Date;

public abstract class ActionLogAppender extends AbstractLogAppender<ActionLog> {

	private ActionLogDao dao;
	
	public ActionLogDao getDao() {
		return dao;
	}

	public void setDao(ActionLogDao dao) {
		this.dao = dao;
	}

	@Override
	public void append(ActionLog log) {
		log.setOperator(getOperator());
		log.setIp(getIp());
		log.setAppid(Environment.getAppId());
		log.setActionTime(new Date());
		// The dao must be set first, or this throws NullPointerException.
		dao.add(log, "id");
	}
	
	protected abstract String getOperator();
	
	protected abstract String getIp();
}
