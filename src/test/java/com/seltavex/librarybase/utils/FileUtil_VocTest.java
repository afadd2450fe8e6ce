package com.seltavex.librarybase.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class FileUtil_VocTest {
    @Test
    public void sizeInMegabytesIsReadInALocaleWithADecimalComma() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.5f, FileUtil_Voc.returnSize(1572864), 0f);
        } finally {
            Locale.setDefault(before);
        }
    }
}
