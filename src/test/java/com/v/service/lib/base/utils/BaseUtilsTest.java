package com.v.service.lib.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.v.service.lib.base.utils.security.MD5Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void md5OfAFileAndSaltedCheck() throws Exception {
        String text = read(write(tmp.newFile("a.txt"), "abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getEnMd5(text));
        String salted = MD5Util.getEnRandomMd5(text);
        assertTrue(MD5Util.validEnRandomMd5(salted, "abc"));
        assertFalse(MD5Util.validEnRandomMd5(salted, "abd"));
    }
}
