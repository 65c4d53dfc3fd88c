// Stand-in for OkGo 2.x's com.lzy.okgo.cache.CacheMode (OkGo is not served here). This stand-in's
// client has no cache: every mode, DEFAULT included, sends each request to the network.
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT,
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE
}
