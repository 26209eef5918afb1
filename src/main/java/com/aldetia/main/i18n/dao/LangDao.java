package com.aldetia.main.i18n.dao;

import com.aldetia.db.jdbc.IEntityDao;
import com.aldetia.main.i18n.model.Lang;

/**
 * 语言对象 Dao
 *
 */
public interface LangDao extends IEntityDao<Lang> {

}
