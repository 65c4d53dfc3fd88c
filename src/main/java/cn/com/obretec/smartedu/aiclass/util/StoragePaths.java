package cn.com.obretec.smartedu.aiclass.util;

import com.v.service.lib.base.app.VLibBaseApplication;

import java.io.File;

/**
 * The app's folders, all under its external files dir. Each path ends with "/" so callers append
 * file names to it.
 */
public class StoragePaths {
    public static final String ROOT_DIR = VLibBaseApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + File.separator;

    /** Downloads from the page (in yyyy/m/ folders below) and the upgrade APK. */
    public static final String DOWNLOAD_ROOT_DIR = ROOT_DIR + "download/";
    public static final String DOWNLOAD_PATH = DOWNLOAD_ROOT_DIR;
    /** Pictures saved for the page and the signature board. */
    public static final String DEFAULT_SAVE_DIR = ROOT_DIR + "image/";
    public static final String IMAGE_PATH = DEFAULT_SAVE_DIR;
    public static final String CROP_IMAGE_DIR = ROOT_DIR + "crop/";
    public static final String cropDir = CROP_IMAGE_DIR;
    public static final String captureDir = ROOT_DIR + "capture/";
    public static final String RECORD_DIR_PATH = ROOT_DIR + "record/";
    public static final String exportDir = ROOT_DIR + "export/";
    /** The local server's resources: the feui/fetools zips are unzipped here and served from here. */
    public static final String localServerDir = ROOT_DIR + "localserver/";
    public static final String webRootPath = localServerDir;
}
