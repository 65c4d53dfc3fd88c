/*
 * Creates the StorageServiceImpl on the first request, and every later call returns that same
 * object; the synchronized getter keeps concurrent first calls from making two.
 */
package com.v.service.lib.base.sdcardspace;

import com.v.service.lib.base.sdcardspace.interfaces.IStorageService;
import com.v.service.lib.base.sdcardspace.service.StorageServiceImpl;

/**
 * 存储服务工厂，整个进程共用一个 StorageServiceImpl
 */
public class StorageServiceFactory {

    private static IStorageService storageService;

    public static synchronized IStorageService getStorageService() {
        if (storageService == null) {
            storageService = new StorageServiceImpl();
        }
        return storageService;
    }
}
