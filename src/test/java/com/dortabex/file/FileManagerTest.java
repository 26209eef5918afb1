/*
 * Checks that FileManager hands out a VFSStorage and returns the same object on every call.
 */
package com.dortabex.file;

import static org.junit.Assert.*;

import com.dortabex.file.storage.VFSStorage;

import org.junit.Test;

public class FileManagerTest {

    @Test
    public void oneSharedStorage() {
        assertTrue(FileManager.getFileStorage() instanceof VFSStorage);
        assertSame(FileManager.getFileStorage(), FileManager.getFileStorage());
    }
}
