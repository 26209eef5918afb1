/*
 * Merges the maps from the configured loaders into the inherited props. reload repeats the merge,
 * logs the loaders at debug level and publishes a ConfigReloadEvent through the static Spring
 * publisher.
 */
package com.aldetia.config;

import com.aldetia.common.Reloadable;
import com.aldetia.common.spring.SpringApplicationEventPublisher;
import com.aldetia.config.event.ConfigReloadEvent;
import com.aldetia.util.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可重载的配置加载器<br/>
 * 调用{@link #reload()}方法通过各配置加载器重新加载配置,
 * 并发布配置重新加载事件
 */
public class ReloadableConfigContext extends AbstractConfigContext implements Reloadable {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private ConfigLoader[] configLoaders;

    /**
     * 重新加载配置类
     */
    @Override
    public void reload() {
        props = loadConfigs();
        if (logger.isDebugEnabled()) {
            logger.debug("Config has reloaded by loaders["
                    + ArrayUtils.join(configLoaders, ", ") + "].");
        }
        // Published only after props is replaced, so listeners read the new values; a failed load
        // throws earlier, leaving props unchanged and sending no event.
        SpringApplicationEventPublisher.publishEvent(new ConfigReloadEvent());
    }

    @Override
    protected Map<String, String> loadConfigs() {
        try {
            Map<String, String> cfgMap = new HashMap<String, String>();
            for (ConfigLoader loader : configLoaders) {
                Map<String, String> kvs = loader.load();
                for (String key : kvs.keySet()) {
                    // Earlier loaders win: if loaders A and then B both define db.url, A's value
                    // stays. With ignore-case on, keys are lowercased first, so DB.URL and db.url
                    // collide.
                    String k = super.isIgnoreCase() ? key.toLowerCase() : key;
                    if (!cfgMap.containsKey(k)) {
                        cfgMap.put(k, kvs.get(key));
                    }
                }
            }
            return cfgMap;
        } catch (Exception e) {
            throw new RuntimeException("加载配置时发生错误", e);
        }
    }

    public ConfigLoader[] getConfigLoaders() {
        return configLoaders;
    }

    public void setConfigLoaders(ConfigLoader[] configLoaders) {
        this.configLoaders = configLoaders;
    }
}
