/*
 * Holds one VFSStorage, created at class load, and hands it to every caller.
 */
package com.dortabex.file;

import com.dortabex.file.storage.FileStorage;
import com.dortabex.file.storage.VFSStorage;

public abstract class FileManager {
    private static FileStorage storage = new VFSStorage();

    public static FileStorage getFileStorage() {
        return storage;
    }
}
