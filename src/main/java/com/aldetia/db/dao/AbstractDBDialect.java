/*
 * Shared base supplying the plain ORDER BY fragment; for example, orderBy("id", true) gives "id
 * asc".
 */
package com.aldetia.db.dao;

public abstract class AbstractDBDialect implements IDBDialect {
    /**
     * 如此 , order by id asc
     *
     * @param sort sort
     * @param asc  asc
     * @return sort
     */
    @Override
    public String orderBy(String sort, boolean asc) {
        return sort + " " + (asc ? "asc" : "desc");
    }
}
