package cn.com.obretec.smartedu.aiclass.callback;

import android.text.TextUtils;

import cn.com.obretec.smartedu.aiclass.entity.HttpJsonException;
import cn.com.obretec.smartedu.aiclass.util.AiclassErrorCode;

import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.utils.FastJsonUtil;
import com.v.service.lib.base.utils.StringUtil;

import h.c0;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a response body into T, either directly (mode 1) or after checking a serverResult
 * envelope.
 */
public abstract class AiclassJsonCallback<T> extends c.d.a.d.a_2<T> {
    /**
     * Defaults to 0, which selects the serverResult path.
     */
    private int mode;
    private Type type;
    private Class<T> clazz;

    public AiclassJsonCallback(Class<T> cls) {
        this.clazz = cls;
    }

    public AiclassJsonCallback(Class<T> cls, int i) {
        this.clazz = cls;
        this.mode = i;
    }

    @Override
    public void b(T t, Exception exc) {
        super.b(t, exc);
    }

    @Override
    public void c(c.d.a.i.b_2 request) {
        super.c(request);
    }

    @Override
    public T a(c0 response) throws JSONException {
        // The body can be read only once, so the same string serves the log and the parsing.
        String string = response.f().string();
        Logger.i("AiclassAbstractJsonCallback", "发现一个正常请求\n请求方式 : " + response.d0().f() + "\n请求地址 : " + response.d0().j() + "\n响应内容 : " + string);
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        // A body with no "{" is returned as-is, whatever T is.
        if (!string.contains("{")) {
            return (T) string;
        }
        // Mode 1 parses the body directly without checking serverResult
        if (this.mode == 1) {
            if (this.clazz == String.class) {
                return (T) string;
            }
            Class<T> cls = this.clazz;
            if (cls != null) {
                T t = (T) FastJsonUtil.fromJson(string, cls);
                if (t != null) {
                    return t;
                }
                throw new HttpJsonException(Integer.valueOf(AiclassErrorCode.UNKNOW_ERROR.getCode()), "数据对象转换为空");
            } else if (this.type != null) {
                T t2 = (T) new c.b.a.f_2().j(string, this.type);
                if (t2 != null) {
                    return t2;
                }
                throw new HttpJsonException(Integer.valueOf(AiclassErrorCode.UNKNOW_ERROR.getCode()), "数据对象转换为空");
            }
        } else {
            // A missing or empty serverResult returns the raw body unchecked.
            String optString = new JSONObject(string).optString("serverResult", "");
            if (StringUtil.isNull(optString)) {
                return (T) string;
            }
            JSONObject jSONObject = new JSONObject(optString);
            String optString2 = jSONObject.optString("resultCode", "");
            // Any resultCode other than "200" throws. A non-numeric code falls back to
            // UNKNOW_ERROR.
            if (!"200".equals(optString2)) {
                String optString3 = jSONObject.optString("resultMessage", "");
                Integer code = AiclassErrorCode.UNKNOW_ERROR.getCode();
                try {
                    code = Integer.valueOf(optString2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                throw new HttpJsonException(code, optString3);
            } else if (this.clazz == String.class) {
                return (T) string;
            } else {
                Class<T> cls2 = this.clazz;
                if (cls2 != null) {
                    // On success the whole body is parsed, not just serverResult.
                    return (T) new c.b.a.f_2().i(string, this.clazz);
                }
                if (this.type != null) {
                    return (T) new c.b.a.f_2().j(string, this.type);
                }
            }
        }
        return null;
    }

    @Override
    public void f(h.e_2 call, c0 response, Exception exc) {
        if (response != null) {
            Logger.e("AiclassAbstractJsonCallback", "发现一个错误请求\n请求方式 : " + response.d0().f() + "\n请求地址 : " + response.d0().j() + "\n错误内容 : " + exc.getMessage());
        }
        if (exc instanceof HttpJsonException) {
            onError((HttpJsonException) exc);
        } else {
            // Exceptions that are not already HttpJsonException are wrapped with code 0.
            onError(new HttpJsonException(exc, 0, exc.getLocalizedMessage()));
        }
    }

    protected abstract void onError(HttpJsonException httpJsonException);
}
