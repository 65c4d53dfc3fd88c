// Stand-in for OkGo 2.x's com.lzy.okgo.request.BaseRequest (OkGo is not served here), with only
// the members the app calls. execute() sends the request through okhttp3 with OkGo's common
// headers, this request's headers, retries (OkGo.setRetryCount) and timeouts, and calls back as
// OkGo does: onBefore, convertSuccess (network thread), then onSuccess or onError and onAfter on
// the main thread. A 404 or 5xx reply is an error, as in OkGo.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected Object tag;
    protected long readTimeOut;
    protected long connectTimeout;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected AbsCallback callback;

    public BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** No cache here (see OkGo.setCacheMode): taken and not kept. */
    public R cacheMode(CacheMode cacheMode) {
        return (R) this;
    }

    /**
     * The key is dropped as well; OkGo keeps it to name a cached reply, but this stub caches no
     * reply.
     */
    public R cacheKey(String cacheKey) {
        return (R) this;
    }

    public R readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return (R) this;
    }

    public R connTimeOut(long connTimeOut) {
        this.connectTimeout = connTimeOut;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    protected abstract Request.Builder generateRequest();

    protected static void deliver(Runnable runnable) {
        OkGo.getInstance().getDelivery().post(runnable);
    }

    public <T> void execute(final AbsCallback<T> callback) {
        this.callback = callback;
        callback.onBefore(this);
        final Call call;
        try {
            Request.Builder builder = generateRequest();
            HttpHeaders common = OkGo.getInstance().getCommonHeaders();
            if (common != null) {
                for (Map.Entry<String, String> e : common.headersMap.entrySet()) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
            if (tag != null) {
                builder.tag(tag);
            }
            call = client().newCall(builder.build());
        } catch (final Exception e) {
            deliver(() -> {
                callback.onError(null, null, e);
                callback.onAfter(null, e);
            });
            return;
        }
        call.enqueue(new Callback() {
            int retried;

            @Override
            public void onFailure(Call failed, IOException e) {
                if (!failed.isCanceled() && retried < OkGo.getInstance().getRetryCount()) {
                    retried++;
                    failed.clone().enqueue(this);
                    return;
                }
                fail(failed, null, e);
            }

            @Override
            public void onResponse(Call done, Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    fail(done, response, new IllegalStateException("服务器数据异常!"));
                    return;
                }
                try {
                    final T result = callback.convertSuccess(response);
                    deliver(() -> {
                        callback.onSuccess(result, done, response);
                        callback.onAfter(result, null);
                    });
                } catch (Exception e) {
                    fail(done, response, e);
                }
            }

            private void fail(Call failed, Response response, Exception e) {
                deliver(() -> {
                    callback.onError(failed, response, e);
                    callback.onAfter(null, e);
                });
            }
        });
    }

    private OkHttpClient client() {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (readTimeOut <= 0 && connectTimeout <= 0) {
            return client;
        }
        OkHttpClient.Builder builder = client.newBuilder();
        if (readTimeOut > 0) {
            builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }
        if (connectTimeout > 0) {
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }
}
