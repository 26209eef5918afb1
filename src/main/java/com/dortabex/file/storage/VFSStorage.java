package com.dortabex.file.storage;

/**
 * The shared file storage that FileManager hands out; no member of it is called yet.
 */
public class VFSStorage implements FileStorage {
}
