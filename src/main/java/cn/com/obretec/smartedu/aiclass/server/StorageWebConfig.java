/*
 * Registers the directory at StoragePaths.webRootPath as a static website, so AndServer serves the
 * files in it over HTTP.
 */
package cn.com.obretec.smartedu.aiclass.server;

import android.content.Context;

import cn.com.obretec.smartedu.aiclass.util.StoragePaths;

import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

/**
 * 静态资源配置 {@link WebConfig}.
 */
public class StorageWebConfig implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {
        // 添加一个外部的静态资源网站目录。
        delegate.addWebsite(new StorageWebsite(StoragePaths.webRootPath));
    }
}
