/*
 * JMX-facing bean whose reload operation only forwards to the injected Reloadable, so
 * setReloadable has to be called first.
 */
package com.aldetia.common.jmx;

import com.aldetia.common.Reloadable;

public class Reload implements ReloadMBean {
    private Reloadable reloadable;

    @Override
    public void reload() {
        reloadable.reload();
    }

    public Reloadable getReloadable() {
        return reloadable;
    }

    public void setReloadable(Reloadable reloadable) {
        this.reloadable = reloadable;
    }
}
