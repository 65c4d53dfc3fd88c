/*
 * Turns a plain-text configuration response into an AiclassConfigInfo for OkGo requests.
 * convertSuccess reads the body once and rejects it with AICLASS_CONFIG_ERROR if it is empty or
 * has no '='. Otherwise parseConfigContent builds the key/value map from it. Each failure that
 * reaches onError(Call, Response, Exception) becomes an HttpJsonException and is passed to the
 * abstract onError that subclasses implement.
 */
package cn.com.obretec.smartedu.aiclass.callback;

import android.text.TextUtils;

import cn.com.obretec.smartedu.aiclass.entity.AiclassConfigInfo;
import cn.com.obretec.smartedu.aiclass.entity.HttpJsonException;
import cn.com.obretec.smartedu.aiclass.util.AiclassErrorCode;

import com.v.service.lib.base.log.Logger;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

import java.util.HashMap;

public abstract class AiclassConfigCallback<T> extends AbsCallback<T> {
    public AiclassConfigCallback(Class<T> cls) {
    }

    // Parses "key=value" lines into a config map
    private AiclassConfigInfo parseConfigContent(String str) {
        String[] strArr;
        if (str == null) {
            return null;
        }
        String trim = str.trim();
        Logger.i("TAG", "parseConfigContent--->body:" + trim, false);
        if (trim.indexOf("\n") != -1) {
            strArr = trim.split("\n");
        } else {
            strArr = new String[]{trim};
        }
        if (strArr == null || strArr.length == 0) {
            return null;
        }
        HashMap hashMap = new HashMap();
        for (String str2 : strArr) {
            if (!TextUtils.isEmpty(str2) && str2.indexOf("=") != -1) {
                // A line is kept only if it splits into exactly two parts. "a=1" gives {a=1}.
                // "b=2=3" has three parts and is skipped, and so is "c=", because String.split
                // drops the trailing empty part. A repeated key keeps its last value.
                String[] split = str2.split("=");
                if (split != null && split.length == 2 && !TextUtils.isEmpty(split[0])) {
                    if (split[1] != null) {
                        hashMap.put(split[0].trim(), split[1].trim());
                    } else {
                        hashMap.put(split[0].trim(), "");
                    }
                }
            }
        }
        Logger.i("TAG", "parseConfigContent--->retMap:" + hashMap.toString(), false);
        AiclassConfigInfo aiclassConfigInfo = new AiclassConfigInfo();
        aiclassConfigInfo.setConfigMap(hashMap);
        return aiclassConfigInfo;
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
        // An OkHttp body can be read only once, so the text is held in string for both the log
        // line and the parse.
        String string = response.body().string();
        Logger.d("AiclassConfigAbstractCallback", "发现一个正常请求\n请求方式 : " + response.request().method() + "\n请求地址 : " + response.request().url() + "\n响应内容 : " + string);
        if (TextUtils.isEmpty(string) || string.indexOf("=") == -1) {
            throw new HttpJsonException(Integer.valueOf(AiclassErrorCode.AICLASS_CONFIG_ERROR.getCode()), AiclassErrorCode.AICLASS_CONFIG_ERROR.getMsg());
        }
        AiclassConfigInfo configInfo = parseConfigContent(string);
        if (configInfo != null) {
            return (T) configInfo;
        }
        throw new HttpJsonException(Integer.valueOf(AiclassErrorCode.ECO_TOEKN_ERROR.getCode()), AiclassErrorCode.ECO_TOEKN_ERROR.getMsg() + ":数据对象转换为空");
    }

    @Override
    public void onError(Call call, Response response, Exception exc) {
        // response is null when no HTTP response arrived, so the request details are logged only
        // when one exists.
        if (response != null) {
            Logger.e("AiclassConfigAbstractCallback", "发现一个错误请求\n请求方式 : " + response.request().method() + "\n请求地址 : " + response.request().url() + "\n错误内容 : " + exc.getMessage());
        }
        if (exc instanceof HttpJsonException) {
            onError((HttpJsonException) exc);
        } else {
            // Any other exception is wrapped with the AICLASS_CONFIG_ERROR code, and its localized
            // message is appended to that code's message.
            onError(new HttpJsonException(exc, Integer.valueOf(AiclassErrorCode.AICLASS_CONFIG_ERROR.getCode()), AiclassErrorCode.AICLASS_CONFIG_ERROR.getMsg() + ":" + exc.getLocalizedMessage()));
        }
    }

    protected abstract void onError(HttpJsonException httpJsonException);
}
