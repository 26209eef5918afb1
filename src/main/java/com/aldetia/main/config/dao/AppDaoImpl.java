package com.aldetia.main.config.dao;

import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.main.config.model.App;

/**
 * APP Dao 实现
 *
 */
public class AppDaoImpl extends EntityDao<App> implements AppDao{

}
