/*
 * Wraps one app-private SharedPreferences file behind a lazily created singleton, with typed
 * getters and savers that never throw. The constructor opens the file named by the default value
 * of BaseDefaultConfig.sharePrefsName through the VLibBaseApplication context, so that application
 * object must exist before the first getInstance call. Each getter starts from the caller's
 * default and reads the file only for a non-blank key. Each saver or remover opens its own editor
 * and commits at once, reporting the outcome as a boolean.
 */
package com.v.service.lib.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.config.BaseDefaultConfig;

/**
 * SharedPreferences的通用处理类
 */
public class SharedPrefsManager {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static SharedPrefsManager instance;

    private SharedPreferences preferences;

    private SharedPrefsManager() {
        // MODE_PRIVATE limits the file to this app, and every instance method reads or writes only
        // this one file.
        preferences = VLibBaseApplication.getInstance().getApplicationContext().getSharedPreferences(
                BaseDefaultConfig.sharePrefsName.getDefaultValue(),
                Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads racing on the first call cannot each build an instance.
     */
    public static synchronized SharedPrefsManager getInstance() {
        if (instance == null) {
            instance = new SharedPrefsManager();
        }
        return instance;
    }

    public float getFloatValue(String key, float defVal) {
        // Starting from defVal means a null or blank key returns defVal without touching the file;
        // StringUtil.isNull trims, so a key of "  " counts as blank.
        float mData = defVal;
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                mData = preferences.getFloat(key, defVal);
            }
        } catch (Exception e) {
            // If a value of another type is stored under the key, getFloat throws
            // ClassCastException, and the catch returns the default instead.
            mData = defVal;
            e.printStackTrace();
        }
        return mData;
    }

    public int getIntValue(String key, int defVal) {
        int mData = defVal;
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                mData = preferences.getInt(key, defVal);
            }
        } catch (Exception e) {
            mData = defVal;
            e.printStackTrace();
        }
        return mData;
    }

    public long getLongValue(String key, long defVal) {
        long mData = defVal;
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                mData = preferences.getLong(key, defVal);
            }
        } catch (Exception e) {
            mData = defVal;
            e.printStackTrace();
        }
        return mData;
    }

    public String getStringValue(String key, String defVal) {
        String mData = defVal;
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                mData = preferences.getString(key, defVal);
            }
        } catch (Exception e) {
            mData = defVal;
            e.printStackTrace();
        }
        return mData;
    }

    public boolean remove(String key) {
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                // commit() writes synchronously on the calling thread. The method returns true
                // once commit() has run, and commit's own boolean result is not consulted.
                preferences.edit().remove(key).commit();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean removeAll() {
        try {
            if (preferences != null) {
                // clear() drops every key in this preferences file, not only the keys written
                // through this class.
                preferences.edit().clear().commit();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean saveBooleanValue(String key, Boolean paramBoolean) {
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                // paramBoolean is a boxed Boolean, so null fails on unboxing with
                // NullPointerException; that is caught, nothing is written, and false is returned.
                preferences.edit().putBoolean(key, paramBoolean).commit();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean saveFloatValue(String key, float paramFloat) {
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                preferences.edit().putFloat(key, paramFloat).commit();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean saveIntValue(String key, int paramInt) {
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                preferences.edit().putInt(key, paramInt).commit();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean saveLongValue(String key, long paramLong) {
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                preferences.edit().putLong(key, paramLong).commit();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean saveStringValue(String key, String paramString) {
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                preferences.edit().putString(key, paramString).commit();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads a boolean. A blank key or a failed read gives defVal.
     */
    public boolean getBooleanValue(java.lang.String key, boolean defVal) {
        // Example: a key saved with saveStringValue as "true" is not converted. getBoolean throws
        // ClassCastException and defVal comes back.
        boolean mData = defVal;
        try {
            if (preferences != null && !StringUtil.isNull(key)) {
                mData = preferences.getBoolean(key, defVal);
            }
        } catch (Exception e) {
            mData = defVal;
            e.printStackTrace();
        }
        return mData;
    }

}
