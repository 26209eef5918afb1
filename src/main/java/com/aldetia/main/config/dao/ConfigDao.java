package com.aldetia.main.config.dao;

import com.aldetia.db.jdbc.IEntityDao;
import com.aldetia.main.config.model.Config;

/**
 * Config Dao
 */
public interface ConfigDao extends IEntityDao<Config> {

}
