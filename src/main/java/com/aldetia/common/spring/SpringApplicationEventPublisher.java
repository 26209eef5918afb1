/*
 * Lets static code publish Spring events. Spring hands its publisher to this bean because the bean
 * is ApplicationEventPublisherAware, and the setter stores it in a static field. publishEvent then
 * uses that field and fails with IllegalArgumentException if the bean was never initialised.
 */
package com.aldetia.common.spring;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.util.Assert;

public class SpringApplicationEventPublisher implements ApplicationEventPublisherAware {
    private static ApplicationEventPublisher eventPublisher;

    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        eventPublisher = applicationEventPublisher;
    }

    public static void publishEvent(ApplicationEvent event) {
        Assert.notNull(eventPublisher);
        eventPublisher.publishEvent(event);
    }
}
