package com.aldetia.main.config.dao;

import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.main.config.model.Config;

/**
 * Config Dao 实现
 *
 */
public class ConfigDaoImpl extends EntityDao<Config> implements ConfigDao {

}
