/*
 * Reports storage paths and sizes for the app: its private and external cache and file
 * directories, the primary external root, a removable secondary storage root, and free or total
 * bytes under a path via StatFs. getSecondExternalStorageRootPath picks one of three lookups by
 * SDK level. Each lookup returns the first removable location it finds, or null on failure.
 * checkCapacitySpaceEnough builds on getAvailableSpaceSize, and formatSpaceSize turns a byte count
 * into a value and unit pair for display.
 */
package com.v.service.lib.base.sdcardspace.service;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.sdcardspace.interfaces.IStorageService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class StorageServiceImpl implements IStorageService {
	private static final String TAG = "StorageServiceImpl";
	// Environment variable key of the secondary external storage
	private static final String EXTERNAL_STORAGE_KEY = "SECONDARY_STORAGE";

	private String getSecondStoragePathAbove23() {
		String ret = null;
		try {
			StorageManager sm = (StorageManager) VLibBaseApplication.getInstance().getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
			// getStorageVolumes needs API 24. getPath and isRemovable are reached by reflection,
			// and any failure is caught, so the method returns null.
			List<StorageVolume> storageVolumes = sm.getStorageVolumes();
			Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
			Method getPath = volumeClass.getDeclaredMethod("getPath");
			Method isRemovable = volumeClass.getDeclaredMethod("isRemovable");
			getPath.setAccessible(true);
			isRemovable.setAccessible(true);
			String path;
			for (int i = 0; i < storageVolumes.size(); i++) {
				StorageVolume storageVolume = storageVolumes.get(i);
				path = (String) getPath.invoke(storageVolume);
				boolean removeable = (Boolean) isRemovable.invoke(storageVolume);
				// The first removable volume in list order wins, and its path is returned.
				if (removeable) {
					ret = path;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "getSecondStoragePathAbove23 ret:" + ret);
		return ret;
	}

	private String getSecondStoragePathBelow23() {
		String ret = null;
		try {
			Map<String, String> env = System.getenv();
			for (String key : env.keySet()) {
				// Any variable whose name contains SECONDARY_STORAGE counts, and a later matching
				// key overwrites the result from an earlier one.
				if (key.contains(EXTERNAL_STORAGE_KEY)) {
					String value = env.get(key);
					if (value != null) {
						String[] paths = value.split(":");
						if (paths != null && paths.length > 0) {
							// Only the first colon-separated entry is kept; e.g. "/mnt/a:/mnt/b"
							// gives "/mnt/a".
							ret = paths[0];
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "getSecondStoragePathBelow23 ret:" + ret);
		return ret;
	}

	private String getSecondStoragePathEqual23() {
		String ret = null;
		try {
			// Builds the hidden per-user environment for the calling user and asks it for its
			// external directories, all by reflection. Any reflective failure yields null.
			Class<?> environment = Class.forName("android.os.Environment$UserEnvironment");
			Method getExternalDirs = environment.getDeclaredMethod("getExternalDirs");
			getExternalDirs.setAccessible(true);
			Constructor<?> envConstructor = environment.getDeclaredConstructor(new Class[] { int.class });
			Class<?> userHandle = Class.forName("android.os.UserHandle");
			Method getUserId = userHandle.getDeclaredMethod("myUserId");
			getUserId.setAccessible(true);
			// myUserId is static, so the object passed to invoke is ignored.
			int userId = (Integer) getUserId.invoke(UserHandle.class);
			Object environmentObject = envConstructor.newInstance(userId);
			File[] files = (File[]) getExternalDirs.invoke(environmentObject);
			for (int i = 0; i < files.length; i++) {
				// The first directory reported as removable is taken as the secondary root.
				if (Environment.isExternalStorageRemovable(files[i])) {
					ret = files[i].getPath();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "getSecondStoragePathEqual23 ret:" + ret);
		return ret;
	}

	// 检测容量是否够用（空间剩余大小）
	@Override
	public boolean checkCapacitySpaceEnough(String dir, long needSpace) {
		// The check is strictly greater: 1000 free bytes with needSpace 1000 gives false. A null
		// dir reports -1 free, so any non-negative need fails.
		return (getAvailableSpaceSize(dir) - needSpace) > 0 ? true : false;
	}

	@Override
	public String[] formatSpaceSize(long size) {
		String[] ret = new String[2];
		// "#.00" always prints two decimals; e.g. 1536 becomes "1.50" with "KB", and 512 becomes
		// "512.00" with "B".
		DecimalFormat decFormat = new DecimalFormat("#.00");
		double fSize;
		if (size < (1024)) {
			fSize = size;
			ret[0] = decFormat.format(fSize);
			ret[1] = "B";
		} else if (size < (1024 * 1024)) {
			fSize = size / 1024.0;
			ret[0] = decFormat.format(fSize);
			ret[1] = "KB";
		} else if (size < (1024 * 1024 * 1024)) {
			fSize = size / (1024 * 1024.0);
			ret[0] = decFormat.format(fSize);
			ret[1] = "MB";
		} else {
			fSize = size / (1024 * 1024 * 1024.0);
			ret[0] = decFormat.format(fSize);
			ret[1] = "GB";
		}
		return ret;
	}

	@Override
	public String getAppExternalCachePath() {
		// 外部存储上的应用特定缓存目录，应用卸载时系统会自动清空该目录
		File dir = VLibBaseApplication.getInstance().getExternalCacheDir();
		// Returns null when the platform reports no external cache directory.
		String path = dir != null ? dir.getPath() : null;
		return path;
	}

	@Override
	public String getAppExternalFilesPath() {
		// 外部存储上的应用特定文件目录，应用卸载时系统会自动清空该目录
		File dir = VLibBaseApplication.getInstance().getExternalFilesDir(null);
		String path = dir != null ? dir.getPath() : null;
		return path;
	}

	// 获取空闲空间大小
	@Override
	@SuppressWarnings("deprecation")
	public long getAvailableSpaceSize(String dir) {
		// -1 means no directory was given.
		long ret = -1;
		if (dir != null) {
			StatFs diskInfo = new StatFs(dir);
			// 数据块的大小(byte)
			long blockSize = diskInfo.getBlockSize();
			// 可用的数据块的数量
			long blockavailable = diskInfo.getAvailableBlocks();
			// Free bytes are available blocks times block size; e.g. 1000 blocks of 4096 bytes
			// gives 4096000. Both operands are long, so the product doesn't wrap at int range.
			ret = blockavailable * blockSize;
		}
		return ret;
	}

	@Override
	public String getExternalStorageRootPath() {
		File dir = Environment.getExternalStorageDirectory();// 获得SD卡根目录
		String path = dir.getPath();
		return path;
	}

	@Override
	public String getPrivateCachePath() {
		// 这方法会返回一个目录用来存储应用的临时缓存文件。当你的应用卸载的时候，系统会自动清空该目录。
		File dir = VLibBaseApplication.getInstance().getCacheDir();
		String path = dir.getPath();
		return path;
	}

	@Override
	public String getPrivateFilePath() {
		// 这方法会返回一个目录用来存储应用的文件。当你的应用卸载的时候，系统会自动清空该目录。
		File dir = VLibBaseApplication.getInstance().getFilesDir();
		String path = dir.getPath();
		return path;
	}

	@Override
	public String getSecondExternalStorageRootPath() {
		String ret = null;
		int sdkVersion = Build.VERSION.SDK_INT;
		// Chooses the lookup by SDK level. Below 23 it reads environment variables, at exactly 23
		// it uses the hidden per-user environment, and above 23 it queries StorageManager volumes.
		if (sdkVersion < 23) {
			ret = getSecondStoragePathBelow23();
		} else if (sdkVersion == 23) {
			ret = getSecondStoragePathEqual23();
		} else {
			ret = getSecondStoragePathAbove23();
		}
		return ret;
	}

	@Override
	@SuppressWarnings("deprecation")
	public long getTotalSpaceSize(String dir) {
		long ret = -1;
		if (dir != null) {
			// Total bytes are block size times total block count; e.g. 2000 blocks of 4096 bytes
			// gives 8192000. A null dir returns -1.
			StatFs diskInfo = new StatFs(dir);
			// 数据块的大小(byte)
			long blockSize = diskInfo.getBlockSize();
			// 数据块的总数量
			long blockCount = diskInfo.getBlockCount();
			// 总大小
			ret = blockSize * blockCount;
		}
		return ret;
	}

}
