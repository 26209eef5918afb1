/*
 * Spring event with no payload that marks a configuration reload; a fresh Object is the source
 * because EventObject rejects null.
 */
package com.aldetia.config.event;

import org.springframework.context.ApplicationEvent;

/**
 * 配置重新加载事件
 */
public class ConfigReloadEvent extends ApplicationEvent {

    private static final long serialVersionUID = 8421384216910770800L;

    public ConfigReloadEvent() {
        super(new Object());
    }
}
