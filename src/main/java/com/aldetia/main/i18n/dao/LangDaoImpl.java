package com.aldetia.main.i18n.dao;

import com.aldetia.db.jdbc.EntityDao;
import com.aldetia.main.i18n.model.Lang;

/**
 * 语言对象 Dao 实现
 * 
 */
public class LangDaoImpl extends EntityDao<Lang> implements LangDao {

}
