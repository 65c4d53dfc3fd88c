// Stand-in for OkGo 2.x's com.lzy.okgo.callback.AbsCallback (OkGo is not served here). Order of
// calls: onBefore on the caller's thread, convertSuccess on the network thread, then onSuccess or
// onError, then onAfter, both on the main thread; upProgress on the main thread while uploading.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    public void onBefore(BaseRequest request) {
    }

    /** Turns the response into T; runs on the network thread. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    public void onAfter(T t, Exception e) {
    }

    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
