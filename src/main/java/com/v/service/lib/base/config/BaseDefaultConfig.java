/*
 * Named string settings with defaults. Each constant holds a key equal to its own name and a value
 * that setters can replace at run time. Because enum constants are shared, such a change is seen
 * everywhere.
 */
package com.v.service.lib.base.config;

import com.v.service.lib.base.sdcardspace.StorageServiceFactory;

public enum BaseDefaultConfig {
	defaultProjectName("defaultProjectName", "vsbaselib"),
	/**
	 * Storage paths are read from the storage service once, when the enum class is first loaded.
	 * Later storage changes are not reflected unless setDefaultValue is called.
	 */
	externalRootPath("externalRootPath", StorageServiceFactory.getStorageService().getExternalStorageRootPath()),
	appExternalFilesPath("appExternalFilesPath", StorageServiceFactory.getStorageService().getAppExternalFilesPath()),
	appExternalCachePath("appExternalCachePath", StorageServiceFactory.getStorageService().getAppExternalCachePath()),
	privateFilePath("privateFilePath", StorageServiceFactory.getStorageService().getPrivateFilePath()),
	privateCachePath("privateCachePath", StorageServiceFactory.getStorageService().getPrivateCachePath()),
	secondExternalRootPath("secondExternalRootPath", StorageServiceFactory.getStorageService().getSecondExternalStorageRootPath()),
	/**
	 * Sizes are kept as strings, for example 768 by 1280, so callers must parse them.
	 */
	standardWidth("standardWidth", "768"),
	standardHeight("standardHeight", "1280"),
	logRootDirName("logRootDirName", "log"),
	normalLogDirName("normalLogDirName", "log"),
	warnLogDirName("warnLogDirName", "warn"),
	errorLogDirName("errorLogDirName", "error"),
	suMountOutFileName("suMountOutFileName", "mount_out.txt"),
	sharePrefsName("sharePrefsName", "vsBaseLibPrefs"),
	progressDialogTip("progressDialogTip", "正在加载，请稍后...");

	private String key;

	private String defaultValue;

	private BaseDefaultConfig(String key, String value) {
		this.key = key;
		this.defaultValue = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getKey() {
		return key;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setKey(String key) {
		this.key = key;
	}


}
