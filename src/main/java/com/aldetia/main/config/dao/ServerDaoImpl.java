package com.aldetia.main.config.dao;

import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.main.config.model.Server;

/**
 * Server Dao 实现
 *
 */
public class ServerDaoImpl extends EntityDao<Server> implements ServerDao {

}
