package com.aldetia.main.log.dao;

import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.main.log.model.ErrorLog;

/**
 * 错误日志记录DAO实现
 *
 */

public class ErrorLogDaoImpl extends EntityDao<ErrorLog> implements ErrorLogDao {
}
