package com.aldetia.main.config.dao;

import com.aldetia.db.jdbc.IEntityDao;
import com.aldetia.main.config.model.Server;

/**
 * Server Dao
 */
public interface ServerDao extends IEntityDao<Server> {

}
