/*
 * Holds named filter values and an ordered sort list for a query. Filters are read back typed
 * through getFilter, which routes every conversion through the overridable convert.
 */
package com.dortabex.query;

import com.alibaba.fastjson.JSONArray;
import com.aldetia.db.dao.Sort;
import com.aldetia.util.value.ValueUtils;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

public class QueryArgs {
    private Map<String, Object> filters = new HashMap<String, Object>();
    private Sort[] sorts;

    @SuppressWarnings("unchecked")
    public <T> T getFilter(String key, Class<T> typeClass) {
        Object obj = filters.get(key);
        // A fastjson JSONArray asked for as an array type is rebuilt element by element: two
        // elements asked for as Integer[] give an Integer[2], with each element converted to
        // Integer.
        if (obj instanceof JSONArray && typeClass.isArray()) {
            JSONArray array = (JSONArray) obj;
            Class<?> expectType = typeClass.getComponentType();
            Object result = Array.newInstance(expectType, array.size());

            for (int i = 0; i < array.size(); i++) {
                Array.set(result, i, convert(array.get(i), expectType));
            }

            return (T) result;
        }

        return convert(obj, typeClass);
    }

    /**
     * Subclasses can override this to change conversion for both whole values and array elements.
     */
    protected <T> T convert(Object obj, Class<T> typeClass) {
        return ValueUtils.convert(obj, typeClass);
    }

    public Map<String, Object> getFilters() {
        return filters;
    }

    public QueryArgs setFilters(Map<String, Object> filters) {
        this.filters = filters;
        return this;
    }

    public Sort[] getSorts() {
        return sorts;
    }

    public QueryArgs setSorts(Sort[] sorts) {
        this.sorts = sorts;
        return this;
    }

    public QueryArgs addSort(Sort sort) {
        // Appends by copying into an array one longer, so sorts keep the order they were added in.
        if (sorts != null) {
            Sort[] newSorts = new Sort[sorts.length + 1];
            System.arraycopy(sorts, 0, newSorts, 0, sorts.length);
            newSorts[newSorts.length - 1] = sort;
            sorts = newSorts;
        } else {
            sorts = new Sort[]{sort};
        }
        return this;
    }
}
