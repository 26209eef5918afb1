/*
 * Turns a flat collection of caller-defined objects into a forest, in place, by reflection on
 * property names taken from a CompTreeParam. list2Tree resolves getters and setters on the first
 * element's runtime class and indexes every element by id. It then links each element into its
 * parent's children collection or keeps it as a root. A recursive pass sorts list branches and
 * writes depth and leaf flags back onto the objects. getTreeString walks the same children
 * property to print an indented outline.
 */
package com.aldetia.util.tree;

import com.aldetia.util.ExceptionUtils;
import com.aldetia.util.ReflectUtils;
import com.aldetia.util.value.ValueUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompTree {

    @SuppressWarnings("unchecked")
    public static <T> List<T> list2Tree(Collection<T> list, CompTreeParam param) {
        if(list.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            // Every method is looked up once on this class and invoked on each element, so each
            // element must be an instance of it.
            Class<T> clazz = (Class<T>) list.iterator().next().getClass();
            Method idGetter = ReflectUtils.getter(clazz, param.getIdProp());
            Method parentIdGetter = ReflectUtils.getter(clazz, param.getParentIdProp());

            Method childrenGetter = ReflectUtils.getter(clazz, param.getChildrenProp());
            // The setter is sought with the getter's return type as its parameter type.
            Method childrenSetter = ReflectUtils.setter(clazz, param.getChildrenProp(), childrenGetter.getReturnType());

            Method sortGetter = null;
            if(param.getSortProp() != null) {
                sortGetter = ReflectUtils.getter(clazz, param.getSortProp());
            }

            Method levelSetter = null;
            if(param.getLevelProp() != null) {
                Class<?> paramType = null;
                try {
                    // The level field's declared type picks the setter's parameter type; if the
                    // field can't be found, int is assumed.
                    Field field = ReflectUtils.getDeclaredField(clazz, param.getLevelProp(), true);
                    paramType = field.getType();
                } catch (Exception e) {
                }
                paramType = ValueUtils.ifNull(paramType, int.class);
                levelSetter = ReflectUtils.setter(clazz, param.getLevelProp(), paramType);
            }

            Method leafPropSetter = null;
            if(param.getLeafProp() != null) {
                // Same lookup as for the level, with boolean as the fallback type.
                Class<?> paramType = null;
                try {
                    Field field = ReflectUtils.getDeclaredField(clazz, param.getLeafProp(), true);
                    paramType = field.getType();
                } catch (Exception e) {}
                paramType = ValueUtils.ifNull(paramType, boolean.class);
                leafPropSetter = ReflectUtils.setter(clazz, param.getLeafProp(), paramType);
            }

            // With duplicate ids the last element wins the map slot, so children attach to it,
            // though every element is still placed by the loop below.
            Map<Object, T> map = new HashMap<>(list.size());
            for (T data : list) {
                Object id = idGetter.invoke(data);
                map.put(id, data);
            }

            List<T> tree = new LinkedList<>();
            for (T node : list) {
                Object parentId = parentIdGetter.invoke(node);
                // A null parent id, or one matching no element, makes the node a root.
                if (parentId != null && map.containsKey(parentId)) {
                    T parentNode = map.get(parentId);
                    // The callback sees the pair before the child is added, so the parent's
                    // children do not yet contain it.
                    if(param.getCallback() != null) {
                        param.getCallback().execute(node, parentNode);
                    }
                    // An existing children collection is appended to, keeping what it held. A null
                    // one is created and set once: an ArrayList for List types and a LinkedHashSet
                    // for Set types. Any other declared type, Collection itself included, fails.
                    Collection<T> children = (Collection<T>) childrenGetter.invoke(parentNode);
                    if(children == null) {
                        Class<?> returnType = childrenGetter.getReturnType();
                        if(List.class.isAssignableFrom(childrenGetter.getReturnType())) {
                            children = new ArrayList<>();
                        } else if(Set.class.isAssignableFrom(childrenGetter.getReturnType())) {
                            children = new LinkedHashSet<>();
                        } else {
                            throw new RuntimeException("Not supported type : " + returnType);
                        }
                        childrenSetter.invoke(parentNode, children);
                    }
                    children.add(node);
                } else {
                    tree.add(node);
                }
            }

            // Roots get level 1, their children 2, and so on.
            assignTreeLevelAndSort(tree, 1, childrenGetter, sortGetter, levelSetter, leafPropSetter);
            return tree;
        } catch (Exception e) {
           throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void assignTreeLevelAndSort(Collection<T> tree, int level, Method childrenGetter, Method sortGetter, Method levelSetter, Method leafSetter) throws Exception {
        // Only List branches are sorted; Set branches keep their LinkedHashSet insertion order.
        // Collections.sort is stable, so equal sort values keep input order.
        if(sortGetter != null && List.class.isAssignableFrom(tree.getClass())) {
            sortBranch((List<T>) tree, sortGetter);
        }
        for (T node : tree) {
            if(levelSetter != null) {
                levelSetter.invoke(node, level);
            }
            Collection<T>  children = (Collection<T>) childrenGetter.invoke(node);
            // A node is a leaf only when its children are null or empty.
            if(children != null && !children.isEmpty()) {
                if(leafSetter != null) {
                    leafSetter.invoke(node, false);
                }
                assignTreeLevelAndSort(children, level + 1, childrenGetter, sortGetter, levelSetter, leafSetter);
            } else {
                if(leafSetter != null) {
                    leafSetter.invoke(node, true);
                }
            }
        }
    }

    private static <T> void sortBranch(List<T> tree, final Method sortGetter){
        Collections.sort(tree , new Comparator<T>() {
            @Override
            public int compare(T n1, T n2) {
                try {
                    Object sortObj1 = sortGetter.invoke(n1);
                    Object sortObj2 = sortGetter.invoke(n2);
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

    public static <T> String getTreeString(Collection<T> tree, String nameProp, String childrenProp) {
        return doGetTreeString(tree, nameProp, childrenProp, 1);
    }

    @SuppressWarnings("unchecked")
    private static<T> String doGetTreeString(Collection<T> tree, String nameProp, String childrenProp, int level) {
        if(tree == null || tree.size() == 0) {
            return "";
        }
        StringBuilder buff = new StringBuilder();
        // Getters are resolved on each branch's first node, so every node in a branch must share
        // its class.
        Class<T> clazz = (Class<T>) tree.iterator().next().getClass();
        try {
            Method nameMethod = ReflectUtils.getter(clazz, nameProp);
            Method childrenMethod = ReflectUtils.getter(clazz, childrenProp);
            for (T node: tree) {
                // A node at level n gets n-1 two-space indents and, below the roots, a "|--"
                // marker; level 3 prints "    |--name".
                int c = level;
                while(c-- > 1) {
                    buff.append("  ");
                }
                if(level > 1) {
                    buff.append("|--");
                }
                buff.append(nameMethod.invoke(node) + "\n");
                Collection<T>  children = (Collection<T>) childrenMethod.invoke(node);
                if(children != null && children.size() > 0) {
                    buff.append(doGetTreeString(children, nameProp, childrenProp, level + 1));
                }
            }
        } catch (Exception e) {
            throw ExceptionUtils.wrap2Runtime(e);
        }
        return buff.toString();
    }
}
