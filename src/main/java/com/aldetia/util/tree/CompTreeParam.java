/*
 * Carries the property names that CompTree.list2Tree resolves by reflection, plus an optional
 * callback. The id, parent id and children names are looked up unconditionally; the three-argument
 * constructor sets just these.
 */
package com.aldetia.util.tree;

public class CompTreeParam {
    private String idProp;
    private String parentIdProp;
    private String childrenProp;
    /**
     * Sort, level and leaf names and the callback are optional: a null one skips that step.
     */
    private String sortProp;
    private String levelProp;
    /**
     * Names a property that receives true for nodes without children and false otherwise.
     */
    private String leafProp;
    private CompTreeCallback callback;

    public CompTreeParam() {
    }

    public CompTreeParam(String idProp, String parentIdProp, String childrenProp) {
        this.idProp = idProp;
        this.parentIdProp = parentIdProp;
        this.childrenProp = childrenProp;
    }

    public String getIdProp() {
        return idProp;
    }

    public void setIdProp(String idProp) {
        this.idProp = idProp;
    }

    public String getParentIdProp() {
        return parentIdProp;
    }

    public void setParentIdProp(String parentIdProp) {
        this.parentIdProp = parentIdProp;
    }

    public String getChildrenProp() {
        return childrenProp;
    }

    public void setChildrenProp(String childrenProp) {
        this.childrenProp = childrenProp;
    }

    public String getSortProp() {
        return sortProp;
    }

    public void setSortProp(String sortProp) {
        this.sortProp = sortProp;
    }

    public String getLevelProp() {
        return levelProp;
    }

    public void setLevelProp(String levelProp) {
        this.levelProp = levelProp;
    }

    public String getLeafProp() {
        return leafProp;
    }

    public void setLeafProp(String leafProp) {
        this.leafProp = leafProp;
    }

    public CompTreeCallback getCallback() {
        return callback;
    }

    public void setCallback(CompTreeCallback callback) {
        this.callback = callback;
    }
}
