// Stand-in for OkGo 2.x (not served): cache modes; only NO_CACHE is used, nothing is cached.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
