package com.aldetia.main.config.dao;

import com.aldetia.db.jdbc.IEntityDao;
import com.aldetia.main.config.model.Environment;

/**
 * 环境对象 Dao
 *
 */
public interface EnvironmentDao extends IEntityDao<Environment> {

}
