/*
 * Answers space questions for a directory given as a path string and reports the app's private,
 * external and secondary storage locations; StorageServiceFactory supplies the shared
 * implementation.
 */
package com.v.service.lib.base.sdcardspace.interfaces;

/**
 * 存储空间服务：各存储目录路径与空间大小
 */
public interface IStorageService {

    boolean checkCapacitySpaceEnough(String dir, long needSpace);

    String[] formatSpaceSize(long size);

    String getAppExternalCachePath();

    String getAppExternalFilesPath();

    long getAvailableSpaceSize(String dir);

    String getExternalStorageRootPath();

    String getPrivateCachePath();

    String getPrivateFilePath();

    String getSecondExternalStorageRootPath();

    long getTotalSpaceSize(String dir);
}
