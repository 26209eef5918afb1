package com.dortabex.file.storage;

/**
 * A place where files are stored; FileManager hands out the shared one.
 */
public interface FileStorage {
}
