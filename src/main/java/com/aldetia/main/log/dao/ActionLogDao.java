package com.aldetia.main.log.dao;

import com.aldetia.db.jdbc.IEntityDao;
import com.aldetia.main.log.model.ActionLog;

/**
 * 操作日志记录DAO
 *
 */

public interface ActionLogDao extends IEntityDao<ActionLog> {
}
