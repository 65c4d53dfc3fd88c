/*
 * Converts an OkGo response body into T, choosing the path by the body's shape and by mode. An
 * empty body gives null, and a body without "{" is passed through as text. Mode 1 parses the JSON
 * straight into clazz or type. Any other mode first checks the resultCode inside serverResult and
 * throws HttpJsonException unless it is "200". onError(Call, Response, Exception) wraps each
 * failure into an HttpJsonException for the abstract onError.
 */
package cn.com.obretec.smartedu.aiclass.callback;

import android.text.TextUtils;

import cn.com.obretec.smartedu.aiclass.entity.HttpJsonException;
import cn.com.obretec.smartedu.aiclass.util.AiclassErrorCode;

import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.utils.FastJsonUtil;
import com.v.service.lib.base.utils.StringUtil;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AiclassJsonCallback<T> extends AbsCallback<T> {
    /**
     * mode stays 0 unless the two-argument constructor sets it; only the value 1 selects direct
     * parsing.
     */
    private int mode;
    private Type type;
    private Class<T> clazz;

    public AiclassJsonCallback(Class<T> cls) {
        this.clazz = cls;
    }

    public AiclassJsonCallback(Class<T> cls, int mode) {
        this.clazz = cls;
        this.mode = mode;
    }

    @Override
    public void onAfter(T t, Exception exc) {
        super.onAfter(t, exc);
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
    }

    @Override
    public T convertSuccess(Response response) throws Exception {
        String string = response.body().string();
        Logger.i("AiclassAbstractJsonCallback", "发现一个正常请求\n请求方式 : " + response.request().method() + "\n请求地址 : " + response.request().url() + "\n响应内容 : " + string);
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        // A body with no "{" is returned as-is when T can hold a string.
        if (!string.contains("{")) {
            // clazz.isInstance accepts a String when clazz is String, CharSequence or Object, and
            // a null clazz also lets the text through.
            if (this.clazz != null && !this.clazz.isInstance(string)) {
                throw new HttpJsonException(Integer.valueOf(AiclassErrorCode.UNKNOW_ERROR.getCode()), "数据对象转换为空");
            }
            return (T) string;
        }
        // Mode 1 parses the body directly without checking serverResult
        if (this.mode == 1) {
            if (this.clazz == String.class) {
                return (T) string;
            }
            Class<T> cls = this.clazz;
            if (cls != null) {
                // Mode 1 uses FastJsonUtil for clazz but Gson for type, and a null result from
                // either throws UNKNOW_ERROR.
                T t = (T) FastJsonUtil.fromJson(string, cls);
                if (t != null) {
                    return t;
                }
                throw new HttpJsonException(Integer.valueOf(AiclassErrorCode.UNKNOW_ERROR.getCode()), "数据对象转换为空");
            } else if (this.type != null) {
                T parsed = (T) new Gson().fromJson(string, this.type);
                if (parsed != null) {
                    return parsed;
                }
                throw new HttpJsonException(Integer.valueOf(AiclassErrorCode.UNKNOW_ERROR.getCode()), "数据对象转换为空");
            }
        } else {
            // optString returns a nested value as text, so serverResult may be a JSON object or a
            // string holding one. A body that contains "{" but is not a JSON object makes the
            // JSONObject constructor throw out of this method.
            String serverResult = new JSONObject(string).optString("serverResult", "");
            if (StringUtil.isNull(serverResult)) {
                return (T) string;
            }
            JSONObject serverResultJson = new JSONObject(serverResult);
            String resultCode = serverResultJson.optString("resultCode", "");
            if (!"200".equals(resultCode)) {
                String resultMessage = serverResultJson.optString("resultMessage", "");
                // A non-numeric resultCode such as "E01" keeps the UNKNOW_ERROR code.
                // {"serverResult":{"resultCode":"401","resultMessage":"x"}} throws code 401 with
                // message "x".
                Integer code = AiclassErrorCode.UNKNOW_ERROR.getCode();
                try {
                    code = Integer.valueOf(resultCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                throw new HttpJsonException(code, resultMessage);
            } else if (this.clazz == String.class) {
                return (T) string;
            } else {
                if (this.clazz != null) {
                    // On success the whole body is deserialized, not just serverResult.
                    return (T) new Gson().fromJson(string, this.clazz);
                }
                if (this.type != null) {
                    return (T) new Gson().fromJson(string, this.type);
                }
            }
        }
        // Reached when neither clazz nor type is set.
        return null;
    }

    @Override
    public void onError(Call call, Response response, Exception exc) {
        if (response != null) {
            Logger.e("AiclassAbstractJsonCallback", "发现一个错误请求\n请求方式 : " + response.request().method() + "\n请求地址 : " + response.request().url() + "\n错误内容 : " + exc.getMessage());
        }
        if (exc instanceof HttpJsonException) {
            onError((HttpJsonException) exc);
        } else {
            // Exceptions other than HttpJsonException are wrapped with code 0 and their localized
            // message.
            onError(new HttpJsonException(exc, 0, exc.getLocalizedMessage()));
        }
    }

    protected abstract void onError(HttpJsonException httpJsonException);
}
