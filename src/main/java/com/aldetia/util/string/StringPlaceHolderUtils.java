/*
 * Finds and fills named placeholders written as prefix, name, suffix, which is ${name} by default.
 * getPlaceHolders collects the distinct names by scanning left to right with doGetPlaceHolder.
 * replace substitutes a map's values key by key through replaceAll.
 */
package com.aldetia.util.string;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringPlaceHolderUtils {
    public static final String PLACE_HOLDER_PREFIX = "${";
    public static final String PLACE_HOLDER_SUFFIX = "}";

    public static Set<String> getPlaceHolders(String s) {
        return getPlaceHolders(s, PLACE_HOLDER_PREFIX, PLACE_HOLDER_SUFFIX);
    }

    public static Set<String> getPlaceHolders(String s, String placeHolderPrefix, String placeHolderSuffix) {
        Set<String> placeHolders = new HashSet<>();
        String placeHolder = null;
        // For "${a}-${b}", the first pass returns "a" and jumps to 0 + 4 = 4. The second finds "b"
        // at 5 and jumps to 9. The third sees an empty tail and stops. Repeats of a name collapse
        // in the set.
        for(int beginIndex = 0; (placeHolder = doGetPlaceHolder(s, beginIndex, placeHolderPrefix, placeHolderSuffix)) != null;) {
            placeHolders.add(placeHolder);
            String fullPlaceHolder = placeHolderPrefix + placeHolder + placeHolderSuffix;
            beginIndex = s.indexOf(fullPlaceHolder, beginIndex) + fullPlaceHolder.length();
        }
        return placeHolders;
    }

    /**
     * Returns the text between the first prefix at or after beginIndex and the next suffix, or
     * null when either is absent; "${}" yields the empty name.
     */
    private static String doGetPlaceHolder(String s, int beginIndex, String placeHolderPrefix, String placeHolderSuffix) {
        s = s.substring(beginIndex);
        int start = s.indexOf(placeHolderPrefix);
        if(start != -1) {
            int end = s.indexOf(placeHolderSuffix, start);
            if(end != -1) {
                return s.substring(start + placeHolderPrefix.length(), end);
            }
        }
        return null;
    }

    public static String replace(String s, Map<String, ? extends Object> map) {
        return replace(s, map, PLACE_HOLDER_PREFIX, PLACE_HOLDER_SUFFIX);
    }

    public static String replace(String s, Map<String, ? extends Object> map, String placeHolderPrefix, String placeHolderSuffix) {
        String result = s;
        // Keys are applied in the map's iteration order, so a value holding another key's
        // placeholder may still be filled in by a later key. Placeholders with no key stay
        // untouched, and a null value fails with NullPointerException on toString.
        for (String key : map.keySet()) {
            result = replaceAll(result, placeHolderPrefix + key + placeHolderSuffix, map.get(key).toString());
        }
        return result;
    }

    public static String replaceAll(String s, String target, String replacement) {
        if(s.contains(target)) {
            // One pass: text the replacement brings in is not searched again, so a value holding
            // its own placeholder is kept as it is.
            return s.replace(target, replacement);
        }
        return s;
    }
}
