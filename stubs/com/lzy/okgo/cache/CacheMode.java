// Stand-in for OkGo 2.x's com.lzy.okgo.cache.CacheMode (OkGo is not served here). This stand-in
// keeps no cache of its own: DEFAULT follows okhttp's HTTP caching, the others go to the network.
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT,
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE
}
