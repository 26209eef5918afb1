package com.aldetia.main.i18n.dao;

import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.main.i18n.model.I18n;

/**
 * 语言信息 Dao 实现
 *
 */
public class I18nDaoImpl extends EntityDao<I18n> implements I18nDao{

}
