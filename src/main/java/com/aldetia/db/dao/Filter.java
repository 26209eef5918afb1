/*
 * Builds WHERE-clause conditions as a tree. A leaf holds a column on the left, an operator and a
 * value on the right, while and/or wrap two filters as the left and right of a new nested node.
 * Static factories create leaves. The String-based constructors and setters map short codes such
 * as "gte" to an Operator and names such as "int" to a DataType, so both forms stay in step.
 * toString renders the tree by plain concatenation.
 */
package com.aldetia.db.dao;

import java.math.BigDecimal;
import java.util.Date;

public class Filter {
    /**
     * Column name for a leaf, or another Filter for an and/or node.
     */
    private Object left;
    private Operator operator;
    /**
     * Comparison value: an Object[] for BT and IN, and null for NVL and NNVL.
     */
    private Object right;
    private String opt;
    /**
     * 是否括号包围部分
     */
    private boolean nested;
    /**
     * Value type set by name through setType; every constructor leaves it null.
     */
    private DataType dataType;
    private String type;

    public Filter() {
    }

    public Filter(Object left, String opt) {
        // Throws RuntimeException when Operator.fromString does not know the code.
        this(left, Operator.fromString(opt));
    }

    public Filter(Object left, Operator operator) {
        // Leaves right null, which is how NVL and NNVL are built.
        this(left, operator, null);
    }

    public Filter(Object left, String opt, Object right) {
        this(left, Operator.fromString(opt), right);
    }

    public Filter(Object left, Operator operator, Object right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    /**
     * Private, so only and or or can mark a filter as nested.
     */
    private Filter setNested() {
        this.nested = true;
        return this;
    }

    public boolean isNested() {
        return nested;
    }

    public Filter and(Filter filter) {
        // The receiver becomes the left side without being copied, so later changes to either
        // filter show through the combined one. nested marks the result as a parenthesised group.
        return new Filter(this, Operator.AND, filter).setNested();
    }

    public Filter or(Filter filter) {
        return new Filter(this, Operator.OR, filter).setNested();
    }

    public static Filter eq(String left, Object value) {
        return new Filter(left, Operator.EQ, value);
    }

    public static Filter neq(String left, Object value) {
        return new Filter(left, Operator.NEQ, value);
    }

    public static Filter gt(String left, Object value) {
        return new Filter(left, Operator.GT, value);
    }

    public static Filter lt(String left, Object value) {
        return new Filter(left, Operator.LT, value);
    }

    public static Filter gte(String left, Object value) {
        return new Filter(left, Operator.GTE, value);
    }

    public static Filter lte(String left, Object value) {
        return new Filter(left, Operator.LTE, value);
    }

    public static Filter bt(String left, Object value1, Object value2) {
        // Both bounds go into one two-element Object[] in right, value1 first.
        return new Filter(left, Operator.BT, new Object[]{value1, value2});
    }

    public static Filter nvl(String left) {
        return new Filter(left, Operator.NVL);
    }

    public static Filter nnvl(String left) {
        return new Filter(left, Operator.NNVL);
    }

    public static Filter in(String left, Object[] values) {
        return new Filter(left, Operator.IN, values);
    }

    public static Filter like(String left, Object value) {
        return new Filter(left, Operator.LIKE, value);
    }

    public static Filter likel(String left, Object value) {
        return new Filter(left, Operator.LIKEL, value);
    }

    public static Filter liker(String left, Object value) {
        return new Filter(left, Operator.LIKER, value);
    }

    public static Filter nlike(String left, Object value) {
        return new Filter(left, Operator.NLIKE, value);
    }

    public Object getLeft() {
        return left;
    }

    public void setLeft(Object left) {
        this.left = left;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public Object getRight() {
        return right;
    }

    public void setRight(Object right) {
        this.right = right;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        // Null is ignored, leaving opt and operator unchanged; otherwise the code is also turned
        // into operator.
        if (opt != null) {
            this.opt = opt;
            operator = Operator.fromString(opt);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // Same pattern for types, except that an unknown name sets dataType to null instead of
        // throwing.
        if (type != null) {
            this.type = type;
            dataType = DataType.fromString(type);
        }
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Pairs each type name with the Java wrapper class returned by getTypeClass.
     */
    public enum DataType {
        DATE(Date.class), INT(Integer.class), LONG(Long.class), DECIMAL(BigDecimal.class),
        STRING(String.class), FLOAT(Float.class), BOOLEAN(Boolean.class), DOUBLE(Double.class),
        BYTE(Byte.class), SHORT(Short.class);
        private Class<?> typeClass;

        DataType(Class<?> typeClass) {
            this.typeClass = typeClass;
        }

        public Class<?> getTypeClass() {
            return typeClass;
        }

        public static DataType fromString(String type) {
            // Case-insensitive. Null, empty and unrecognised names all give null; for example,
            // "Decimal" gives DECIMAL and "text" gives null.
            if (type != null && !"".equalsIgnoreCase(type)) {
                if ("date".equalsIgnoreCase(type)) {
                    return DATE;
                } else if ("int".equalsIgnoreCase(type)) {
                    return INT;
                } else if ("long".equalsIgnoreCase(type)) {
                    return LONG;
                } else if ("string".equalsIgnoreCase(type)) {
                    return STRING;
                } else if ("decimal".equalsIgnoreCase(type)) {
                    return DECIMAL;
                } else if ("float".equalsIgnoreCase(type)) {
                    return FLOAT;
                } else if ("double".equalsIgnoreCase(type)) {
                    return DOUBLE;
                } else if ("boolean".equalsIgnoreCase(type)) {
                    return BOOLEAN;
                } else if ("byte".equalsIgnoreCase(type)) {
                    return BYTE;
                } else if ("short".equalsIgnoreCase(type)) {
                    return SHORT;
                }
            }
            return null;
        }

    }

    /**
     * SQL text for each operator, padded with spaces so it joins straight between column and
     * value. The LIKE variants embed a {0} slot between their % wildcards.
     */
    public enum Operator {
        EQ(" = "), NEQ(" <> "), GT(" > "), LT(" < "), GTE(" >= "), LTE(" <= "),
        BT(" between "), NVL(" is null"), NNVL(" is not null"), IN(" in "), LIKE(" like '%{0}%'"),
        LIKEL(" like '%{0}'"), LIKER(" like '{0}%'"), NLIKE(" not like "),
        OR(" or "), AND(" and ");
        private String optString;

        Operator(String optString) {
            this.optString = optString;
        }

        /**
         * Package-private, so only code in this package can read the SQL text.
         */
        String getOptString() {
            return optString;
        }

        public static Operator fromString(String opt) {
            // Case-insensitive lookup of short codes; null and unknown codes both end in the
            // RuntimeException below.
            if ("eq".equalsIgnoreCase(opt)) {
                return EQ;
            } else if ("neq".equalsIgnoreCase(opt)) {
                return NEQ;
            } else if ("gt".equalsIgnoreCase(opt)) {
                return GT;
            } else if ("lt".equalsIgnoreCase(opt)) {
                return LT;
            } else if ("gte".equalsIgnoreCase(opt)) {
                return GTE;
            } else if ("lte".equalsIgnoreCase(opt)) {
                return LTE;
            } else if ("bt".equalsIgnoreCase(opt)) {
                return BT;
            } else if ("nvl".equalsIgnoreCase(opt)) {
                return NVL;
            } else if ("nnvl".equalsIgnoreCase(opt)) {
                return NNVL;
            } else if ("in".equalsIgnoreCase(opt)) {
                return IN;
            } else if ("like".equalsIgnoreCase(opt)) {
                return LIKE;
            } else if ("likel".equalsIgnoreCase(opt)) {
                return LIKEL;
            } else if ("liker".equalsIgnoreCase(opt)) {
                return LIKER;
            } else if ("nlike".equalsIgnoreCase(opt)) {
                return NLIKE;
            } else if ("or".equalsIgnoreCase(opt)) {
                return OR;
            } else if ("and".equalsIgnoreCase(opt)) {
                return AND;
            }
            throw new RuntimeException("Unknown operator : " + opt);
        }
    }

    @Override
    public String toString() {
        Object right = this.getRight();
        // Plain concatenation: eq("age", 3) gives "age = 3" and nvl("x") gives "x is null". An and
        // node prints "a = 1 and b = 2" without parentheses, since nested is not consulted here.
        return this.getLeft() + this.getOperator().getOptString()
                + (right == null ? "" : right);
    }
}
