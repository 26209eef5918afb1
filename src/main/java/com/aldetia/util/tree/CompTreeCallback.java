/*
 * Hook that CompTree.list2Tree calls with each child and its parent.
 */
package com.aldetia.util.tree;

public interface CompTreeCallback {
    <T> void execute(T node, T parentNode);
}
