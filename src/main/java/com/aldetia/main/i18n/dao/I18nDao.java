package com.aldetia.main.i18n.dao;

import com.aldetia.db.jdbc.IEntityDao;
import com.aldetia.main.i18n.model.I18n;

/**
 * 语言信息Dao
 *
 */
public interface I18nDao extends IEntityDao<I18n> {

}
