/*
 * Lazily created, synchronized singleton with no state; getValue only delegates to the given
 * BaseDefaultConfig.
 */
package com.v.service.lib.base.config;

/**
 * 读取框架配置值，即 BaseDefaultConfig 中当前的值（可由 setDefaultValue 修改）
 */
public class BaseDefaultConfigUtil {

    private static BaseDefaultConfigUtil instance;

    private BaseDefaultConfigUtil() {
    }

    public static synchronized BaseDefaultConfigUtil getInstance() {
        if (instance == null) {
            instance = new BaseDefaultConfigUtil();
        }
        return instance;
    }

    public String getValue(BaseDefaultConfig config) {
        // A null config throws NullPointerException.
        return config.getDefaultValue();
    }
}
