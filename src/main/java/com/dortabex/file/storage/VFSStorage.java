package com.dortabex.file.storage;

public class VFSStorage implements FileStorage {
}
