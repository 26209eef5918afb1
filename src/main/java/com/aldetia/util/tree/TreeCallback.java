/*
 * Hook that Tree.list2Tree calls with each wrapped child and its parent node.
 */
package com.aldetia.util.tree;

public interface TreeCallback {
    <T> void execute(TreeNode<T> node, TreeNode<T> parentNode);
}
