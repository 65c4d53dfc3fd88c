package cn.com.obretec.smartedu.aiclass.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes picture data to files.
 */
public class BitmapFileManager {
    private static BitmapFileManager instance;

    public static synchronized BitmapFileManager getInstance() {
        if (instance == null) {
            instance = new BitmapFileManager();
        }
        return instance;
    }

    /**
     * Writes bytes to filePath, making its folder; false when that fails.
     */
    public boolean saveBytesToFile(byte[] bytes, String filePath) {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
