package com.seltavex.librarybase.utils;

import java.util.Arrays;
import java.util.List;

public class FileUtils {
    private static final List<String> PICTURES = Arrays.asList("jpg", "jpeg", "png", "bmp", "webp");

    /**
     * 1 for a picture, by its extension, which is compressed before upload; 0 for any other file.
     */
    public static int isPictureFile(String fileName) {
        String type = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        return PICTURES.contains(type) ? 1 : 0;
    }
}
