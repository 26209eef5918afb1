package com.aldetia.config;

import java.util.Map;

/**
 * 配置文件加载器接口,从指定路径取得配置值
 */
public interface ConfigLoader {
    /**
     * 初始化配置的资源
     *
     * @return 返回的Map为 [key1:val1, key2:val2, key3:val3, ...]
     * @throws Exception
     */
    Map<String, String> load() throws Exception;
}
