// Stand-in for OkGo 2.x's com.lzy.okgo.request.PostRequest (OkGo is not served here).
package com.lzy.okgo.request;

public class PostRequest extends BaseBodyRequest<PostRequest> {
    public PostRequest(String url) {
        super(url);
    }
}
