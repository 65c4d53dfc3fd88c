/*
 * Checks AiclassJsonCallback.convertSuccess on canned OkHttp 200 replies. The helper wraps each
 * body in a Response, and the three tests cover the same path: a resultCode of "200" yields the
 * parsed bean, other codes raise HttpJsonException, and a body with no brace passes through as
 * text.
 */
package cn.com.obretec.smartedu.aiclass.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cn.com.obretec.smartedu.aiclass.entity.AiclassAppidInfoResponse;
import cn.com.obretec.smartedu.aiclass.entity.HttpJsonException;
import cn.com.obretec.smartedu.aiclass.util.AiclassErrorCode;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The serverResult envelope rules every gateway reply goes through. */
@RunWith(RobolectricTestRunner.class)
public class AiclassJsonCallbackTest {

    /**
     * Builds a callback for the target class and feeds it one response, so each test checks only
     * conversion and never the network or the dispatch to onSuccess/onError.
     */
    private static <T> T convert(Class<T> cls, String body) throws Exception {
        // The overrides are empty because convertSuccess returns its result or throws, and the
        // test reads that directly.
        AiclassJsonCallback<T> callback = new AiclassJsonCallback<T>(cls) {
            @Override
            protected void onError(HttpJsonException e) {
            }

            @Override
            public void onSuccess(T t, Call call, Response response) {
            }
        };
        // The HTTP status is 200 in every case, so any failure seen here comes from the JSON
        // envelope and not from the transport.
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://localhost/api").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();
        // Returns the parsed object or lets HttpJsonException reach assertThrows.
        return callback.convertSuccess(response);
    }

    @Test
    public void resultCode200ParsesTheWholeBody() throws Exception {
        AiclassAppidInfoResponse parsed = convert(AiclassAppidInfoResponse.class,
                "{\"serverResult\":{\"resultCode\":\"200\"},\"responseEntity\":{\"appId\":\"app1\",\"appKey\":\"key1\"}}");
        assertEquals("app1", parsed.getResponseEntity().getAppId());
        assertEquals("200", parsed.getServerResult().getResultCode());
    }

    @Test
    public void otherCodesThrowWithTheirCode() {
        // A numeric resultCode string such as "401" comes back as the Integer 401, together with
        // resultMessage.
        HttpJsonException e = assertThrows(HttpJsonException.class, () -> convert(AiclassAppidInfoResponse.class,
                "{\"serverResult\":{\"resultCode\":\"401\",\"resultMessage\":\"token expired\"}}"));
        assertEquals(Integer.valueOf(401), e.getResultCode());
        assertEquals("token expired", e.getResultMessage());

        // "E42" does not parse as a number, so the exception carries UNKNOW_ERROR's code instead
        // of the server's text.
        e = assertThrows(HttpJsonException.class, () -> convert(AiclassAppidInfoResponse.class,
                "{\"serverResult\":{\"resultCode\":\"E42\",\"resultMessage\":\"bad\"}}"));
        assertEquals(Integer.valueOf(AiclassErrorCode.UNKNOW_ERROR.getCode()), e.getResultCode());
    }

    @Test
    public void bodyWithoutBraceComesBackAsIs() throws Exception {
        // With String as the target type, a plain body such as "ok" is returned unchanged.
        assertEquals("ok", convert(String.class, "ok"));
        // a bean's callback gets an error, not the text as the bean
        assertThrows(HttpJsonException.class, () -> convert(AiclassAppidInfoResponse.class, "true"));
    }
}
