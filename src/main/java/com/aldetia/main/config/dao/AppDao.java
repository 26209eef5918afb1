package com.aldetia.main.config.dao;

import com.aldetia.db.jdbc.IEntityDao;
import com.aldetia.main.config.model.App;

/**
 * APP Dao
 *
 */
public interface AppDao extends IEntityDao<App> {

}
