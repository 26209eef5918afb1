package com.aldetia.main.config.dao;

import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.main.config.model.Environment;

/**
 * 环境对象 Dao 实现
 *
 */
public class EnvironmentDaoImpl extends EntityDao<Environment> implements EnvironmentDao {

}
