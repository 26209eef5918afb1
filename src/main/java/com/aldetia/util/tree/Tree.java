/*
 * Builds a forest from a flat list by wrapping each element in a TreeNode that records its id,
 * data, children, level and leaf flag, leaving the elements unchanged. The overloads pass null for
 * the sort property or callback. list2Tree indexes the wrappers by id, then links each under its
 * parent's wrapper or keeps it as a root. A recursive pass then sorts every branch and assigns
 * depth and leaf flags. getTreeString prints an indented outline from the stored levels.
 */
package com.aldetia.util.tree;

import com.aldetia.util.ExceptionUtils;
import com.aldetia.util.ReflectUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Tree {

    public static <T> List<TreeNode<T>> list2Tree(List<T> list, String idProp, String parentIdProp) {
        return list2Tree(list, idProp, parentIdProp, null, null);
    }

    public static <T> List<TreeNode<T>> list2Tree(List<T> list, String idProp, String parentIdProp, String sortProp) {
        return list2Tree(list, idProp, parentIdProp, sortProp, null);
    }

    public static <T> List<TreeNode<T>> list2Tree(List<T> list, String idProp, String parentIdProp, TreeCallback callback) {
        return list2Tree(list, idProp, parentIdProp, null, callback);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<TreeNode<T>> list2Tree(List<T> list, String idProp, String parentIdProp, String sortProp, TreeCallback callback) {
        if(list.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            // The id, parent id and sort getters are resolved on the first element's class and
            // invoked on all elements, so they must share it.
            Class<T> clazz = (Class<T>) list.get(0).getClass();
            Method idMethod = ReflectUtils.getter(clazz, idProp);
            Method parentIdMethod = ReflectUtils.getter(clazz, parentIdProp);
            Method sortPropMethod = null;
            if(sortProp != null) {
                sortPropMethod = ReflectUtils.getter(clazz, sortProp);
            }

            // dataList keeps input order for linking, so roots and children start out in input
            // order. The map finds a parent by id, and with duplicate ids it holds the last one.
            List<TreeNode<T>> dataList = new ArrayList<>(list.size());
            Map<Object, TreeNode<T>> map = new HashMap<>(list.size());
            for (T data : list) {
                Object id = idMethod.invoke(data);
                TreeNode<T> node = new TreeNode<>();
                node.setId(id);
                node.setData(data);
                dataList.add(node);
                map.put(id, node);
            }

            List<TreeNode<T>> tree = new LinkedList<>();
            for (TreeNode<T> node : dataList) {
                T data = node.getData();
                Object parentId = parentIdMethod.invoke(data);
                // A null or unknown parent id makes the node a root.
                if (parentId != null && map.containsKey(parentId)) {
                    TreeNode<T> parentNode = map.get(parentId);
                    if(callback != null) {
                        // The callback runs before the child joins its parent's children.
                        callback.execute(node, parentNode);
                    }
                    // Relies on a new TreeNode having a non-null, modifiable children list.
                    parentNode.getChildren().add(node);
                } else {
                    tree.add(node);
                }
            }

            assignTreeLevelAndSort(tree, 1, sortPropMethod);
            return tree;
        } catch (Exception e) {
           throw new RuntimeException(e);
        }
    }

    private static <T> void assignTreeLevelAndSort(List<TreeNode<T>> tree, int level, Method sortPropMethod) {
        // Every branch is a list here, so each level is sorted, and the stable sort keeps input
        // order among equal values.
        if(sortPropMethod != null) {
            sortBranch(tree, sortPropMethod);
        }
        for (TreeNode<T> node : tree) {
            node.setLevel(level);
            // Roots get level 1; a node is a leaf only when it has no children.
            if(!node.getChildren().isEmpty()) {
                node.setLeaf(false);
                assignTreeLevelAndSort(node.getChildren(), level + 1, sortPropMethod);
            } else {
                node.setLeaf(true);
            }
        }
    }

    private static <T> void sortBranch(List<TreeNode<T>> tree, final Method sortPropMethod){
        Collections.sort(tree , new Comparator<TreeNode<T>>(){
            @Override
            public int compare(TreeNode<T> n1, TreeNode<T> n2) {
                try {
                    Object sortObj1 = sortPropMethod.invoke(n1.getData());
                    Object sortObj2 = sortPropMethod.invoke(n2.getData());
                    // The same reference, including both null, compares equal, and null sorts first.
                    // Sort values must be Comparable with each other, else the sort fails.
                    if(sortObj1 == sortObj2) {
                        return 0;
                    }
                    if(sortObj1 == null || sortObj2 == null) {
                        return sortObj1 == null ? -1 : 1;
                    }
                    Comparable cpr1 = (Comparable) sortObj1;
                    Comparable cpr2 = (Comparable) sortObj2;
                    return cpr1.compareTo(cpr2);
                } catch (Exception e) {
                    throw ExceptionUtils.wrap2Runtime(e);
                }
            }
        });
    }

    public static <T> String getTreeString(List<TreeNode<T>> tree, String nameProp) {
        if(tree == null || tree.size() == 0) {
            return "";
        }
        StringBuilder buff = new StringBuilder();
        try {
            // Indentation comes from each node's stored level, not recursion depth, so it matches
            // depth only where list2Tree assigned the levels. The name getter is resolved from
            // each branch's first data object.
            Method nameMethod = ReflectUtils.getter(tree.get(0).getData().getClass(), nameProp);
            for (TreeNode<T> node: tree) {
                int level = node.getLevel();
                // Level n gives n-1 two-space indents plus "|--" below the roots; level 2 prints "
                // |--name".
                int c = level;
                while(c-- > 1) {
                    buff.append("  ");
                }
                if(level > 1) {
                    buff.append("|--");
                }
                buff.append(nameMethod.invoke(node.getData()) + "\n");
                if(node.getChildren() != null && node.getChildren().size() > 0) {
                    buff.append(getTreeString(node.getChildren(), nameProp));
                }
            }
        } catch (Exception e) {
            throw ExceptionUtils.wrap2Runtime(e);
        }
        return buff.toString();
    }
}
