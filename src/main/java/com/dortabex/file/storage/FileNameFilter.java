/*
 * Callback deciding, from a file name alone, whether that file is accepted.
 */
package com.dortabex.file.storage;

public interface FileNameFilter {
    boolean accept(String fileName);
}
