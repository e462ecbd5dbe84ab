/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry here serves: written for this project from
 * the calls the app makes.
 */
package com.lzy.okgo.cache;

/** How a request uses the answer cached under its key. */
public enum CacheMode {
    /** Network only. */
    NO_CACHE,
    /** The cached answer (if any and not expired) first, then the network's, which is cached. */
    FIRST_CACHE_THEN_REQUEST
}
