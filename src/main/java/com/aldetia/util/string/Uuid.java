package com.aldetia.util.string;

import java.util.UUID;

public abstract class Uuid {

    public static String uuid(byte[] bytes) {
        return uuid(bytes, false);
    }

    /** get uuid string with byte[] */
    public static String uuid(byte[] bytes, boolean reserveHyphen) {
        // Name-based UUID: the same bytes always give the same string.
        return uuid(UUID.nameUUIDFromBytes(bytes), reserveHyphen);
    }

    /**
     * get uuid string (without hyphen)
     */
    public static String uuid() {
        return uuid(false);
    }

    /** get uuid string (reserve hyphen or not)
     * @param reserveHyphen : 是否保留连字符
     */
    public static String uuid(boolean reserveHyphen) {
        return uuid(UUID.randomUUID(), reserveHyphen);
    }

    static String uuid(UUID uuid, boolean reserveHyphen) {
        if (!reserveHyphen) {
            // Removing the four hyphens leaves 32 hex characters instead of 36.
            return uuid.toString().replace("-","");
        }
        return uuid.toString();
    }

}
