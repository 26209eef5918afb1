/*
 * Mutable tree node that holds one data bean, its id, its child nodes, a depth level and a leaf
 * flag. Every field is set from outside through its setter.
 */
package com.aldetia.util.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one data bean in the tree built by Tree.list2Tree.
 */
public class TreeNode<T> {
    private Object id;
    private T data;
    /**
     * Starts as an empty list, so getChildren returns null only after setChildren has been given
     * null.
     */
    private List<TreeNode<T>> children = new ArrayList<>();
    private int level;
    private boolean leaf;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode<T>> children) {
        this.children = children;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}
