package com.aldetia.main.log.dao;

import com.aldetia.db.jdbc.IEntityDao;
import com.aldetia.main.log.model.ErrorLog;

/**
 * 错误日志记录DAO
 *
 */

public interface ErrorLogDao extends IEntityDao<ErrorLog> {
}
