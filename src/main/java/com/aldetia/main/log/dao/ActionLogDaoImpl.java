package com.aldetia.main.log.dao;

import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.main.log.model.ActionLog;

/**
 * 操作日志记录DAO实现
 *
 */

public class ActionLogDaoImpl extends EntityDao<ActionLog> implements ActionLogDao {
}
