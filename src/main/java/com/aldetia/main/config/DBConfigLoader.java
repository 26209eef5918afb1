/*
 * Builds a configuration map from the database: load picks an environment code, and loadConfigs
 * reads its active entries for the application, then recurses up the parent environments, where
 * each parent only fills keys still missing. The DAO setters must be called before load.
 */
package com.aldetia.main.config;

import com.aldetia.config.ConfigLoader;
import com.aldetia.db.jdbc.query.Query;
import com.aldetia.main.config.dao.ConfigDao;
import com.aldetia.main.config.dao.EnvironmentDao;
import com.aldetia.main.config.dao.ServerDao;
import com.aldetia.main.config.model.Config;
import com.aldetia.main.config.model.Environment;
import com.aldetia.main.config.model.Server;
import com.aldetia.util.OSUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBConfigLoader implements ConfigLoader {

	private EnvironmentDao envDao;
	
	private ConfigDao configDao;
	
	private ServerDao serverDao;
	
	@Override
	public Map<String, String> load() throws Exception {
		// Fallback used unless this host has an active server row: "Dev" on Windows, "Default"
		// elsewhere.
		String envCode = getDefaultDevCode();
		Server server = getServer();
		if(server != null && server.getIsActive()){
			envCode = server.getEnvCode();
		}
		
		return loadConfigs(envCode,getAppId());
	}

	private Map<String, String> loadConfigs(String envCode,String appId){
		Query query = new Query().eq("isActive", 1).eq("envCode", envCode);
		if(appId != null){
			// With an application id, rows for that app and rows with no app both match; for a key
			// in both, the row later in appId-descending order wins, since put overwrites.
			query.leftBracket().eq("appId", appId).or().nvl("appId").rightBracket().desc("appId");
		} else{
			query.nvl("appId");
		}
		
		Map<String, String> props = new HashMap<String, String>();
		List<Config> cfgs = configDao.list(query);
		for(Config cfg : cfgs){
			props.put(cfg.getKey(), cfg.getValue());
		}
		
		// Ends at an environment with no row or no parent. E.g. Test with parent Default: a shared
		// key keeps Test's value, and a Default-only key is added.
		String parentEnvCode = getParentEnvCode(envCode);
		if(parentEnvCode != null){
			Map<String, String> entries = loadConfigs(parentEnvCode,appId);
			for(String key : entries.keySet()){
				if(!props.containsKey(key)){
					props.put(key, entries.get(key));
				}
			}
		}
		
		return props;
	}
	
	private String getParentEnvCode(String envCode){
		Environment env = envDao.getById("code", envCode);
		if(env != null){
			return env.getParentCode();
		}
		return null;
	}
	
	private Server getServer() throws Exception{
		return serverDao.getById("name", OSUtils.getHostName());
	}
	
	protected String getAppId(){
		return com.aldetia.config.Environment.getAppId();
	}
	
	protected String getDefaultDevCode(){
		if(OSUtils.isWindows()){
			return "Dev";
		}
		return "Default";
	}
	
	public EnvironmentDao getEnvDao() {
		return envDao;
	}

	public void setEnvDao(EnvironmentDao dao) {
		this.envDao = dao;
	}

	public ConfigDao getConfigDao() {
		return configDao;
	}

	public void setConfigDao(ConfigDao dao) {
		this.configDao = dao;
	}

	public ServerDao getServerDao() {
		return serverDao;
	}

	public void setServerDao(ServerDao dao) {
		this.serverDao = dao;
	}
}
