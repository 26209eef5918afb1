/*
 * Caches every translation row in a map keyed key.lang and answers lookups from it. init or reload
 * must run before any lookup, since i18nMap stays null until loadFromDB fills it.
 */
package com.aldetia.main.i18n.service;

import com.aldetia.config.Environment;
import com.aldetia.db.jdbc.query.Query;
import com.aldetia.main.i18n.dao.I18nDao;
import com.aldetia.main.i18n.dao.LangDao;
import com.aldetia.main.i18n.model.Lang;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class I18nServiceImpl implements I18nService {

	private LangDao langDao;
	
	private I18nDao i18nDao;
	
	private Map<String,String> i18nMap;
	
	public LangDao getLangDao() {
		return langDao;
	}

	public void setLangDao(LangDao langDao) {
		this.langDao = langDao;
	}

	public I18nDao getI18nDao() {
		return i18nDao;
	}

	public void setI18nDao(I18nDao i18nDao) {
		this.i18nDao = i18nDao;
	}

	public void reload() {
		if(i18nMap != null){
			i18nMap.clear();
		}
		loadFromDB();
	}
	
	public void init(){
		loadFromDB();
	}
	
	private void loadFromDB(){
		Query queryBean = new Query();
		String appId = getAppId();
		if(appId != null){
			// Rows for this app and rows with no app both load; when both hold the same key and
			// language, the row later in appId-descending order overwrites the other.
			queryBean.leftBracket().eq("appId", appId).or().nvl("appId").rightBracket().desc("appId");
		}else{
			queryBean.nvl("appId");
		}
		List<Map<String, Object>> list = i18nDao.queryForList(queryBean, 
			new String[]{"lang","key","value"}, 
			new Class<?>[]{String.class,String.class,String.class});
		
		i18nMap = new HashMap<String, String>(list.size());
		
		for(Map<String, Object> row : list){
			String lang = (String) row.get("lang");
			String key = (String) row.get("key");
			String value = (String) row.get("value");
			
			i18nMap.put(getKey(key, lang), value);
		}
	}
	
	/**
	 * E.g. key "title" with lang "en" gives "title.en".
	 */
	protected String getKey(String key, String lang){
		return key + "." + lang;
	}
	
	public String getText(String key, String lang) {
		return i18nMap.get(getKey(key, lang));
	}

	/**
	 * Missing text yields null; otherwise {n} placeholders are filled, e.g. "Hi {0}" with ["Ann"]
	 * gives "Hi Ann".
	 */
	public String getText(String key, Object[] params, String lang) {
		String value = getText(key, lang);
		if(value != null){
			return MessageFormat.format(value, params);
		}
		return value;
	}
	
	/**
	 * Linear scan; HashMap order decides which key is returned when several share the value, and
	 * the language suffix after the last dot is cut, so "user.name.en" gives "user.name".
	 */
	public String getKeyByValue(String value) {
		Set<String> set = i18nMap.keySet();
		for(String key : set){
			if(value.equals(i18nMap.get(key))){
				return key.substring(0, key.lastIndexOf("."));
			}
		}
		return null;
	}

	public List<Lang> getSupportedLanguages() {
		return langDao.list(Query.EMPTY);
	}
	
	private String getAppId(){
		return Environment.getAppId();
	}
}
