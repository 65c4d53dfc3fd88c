/*
 * Process-wide wrapper over one private SharedPreferences file that stores strings and
 * fastjson-serialized lists. getInstance builds the single instance from the first Context it
 * receives and reuses it afterwards; reads return empty values where they can, and writes run in
 * synchronized methods that commit synchronously.
 */
package cn.com.obretec.smartedu.aiclass.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.obretec.smartedu.aiclass.entity.FlavorEnum;

import com.alibaba.fastjson.JSON;
import com.v.service.lib.base.utils.FastJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class SharedPrefsCache {

    private SharedPreferences preferences;
    private static SharedPrefsCache instance;

    private SharedPrefsCache(Context context) {
        String appRootUrlStr = FlavorEnum.AICLASS.getValue();
        // Uses the BOYAJIAOYU value only when that value is exactly "aiclass"; in either case the
        // name is upper-cased, so "aiclass" gives the file name AICLASS.
        if (TextUtils.equals(FlavorEnum.BOYAJIAOYU.getValue(), "aiclass")) {
            appRootUrlStr = FlavorEnum.BOYAJIAOYU.getValue();
        }
        preferences = context.getSharedPreferences(appRootUrlStr.toUpperCase(), Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefsCache getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefsCache(context);
        }
        return instance;
    }

    public String getString(String str) {
        if (preferences == null) {
            return "";
        }
        // A missing key and a stored empty string both come back as "", never null.
        String temp = preferences.getString(str, "");
        if (!TextUtils.isEmpty(temp)) return temp;
        return "";
    }


    public <T> List<T> getList(String temp, Class<T> cls) {
        List<T> list = new ArrayList<>();
        if (preferences == null) {
            return list;
        }
        String cacheStr = preferences.getString(temp, "");
        if (!TextUtils.isEmpty(cacheStr)) {
            try {
                // Returns null, not an empty list, when the stored text cannot be parsed as a JSON
                // array of cls, while a missing key yields an empty list, so callers must handle
                // both.
                list = JSON.parseArray(cacheStr, cls);
            } catch (Exception e) {
                return null;
            }
        }
        return list;
    }

    public synchronized void removeKeys(String... strings) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (String str : strings) {
            // Commits after each removal, so every key is written out on its own rather than in
            // one batch.
            editor.remove(str);
            editor.commit();
        }

    }

    public synchronized void putString(String key, String value) {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public synchronized <T> void putList(String key, List<T> values) {
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        // A null list leaves the stored value unchanged instead of clearing it.
        if (values != null) {
            editor.putString(key, FastJsonUtil.toJson(values));
            editor.commit();
        }
    }

}
