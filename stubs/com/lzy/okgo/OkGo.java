/*
 * Stand-in for OkGo (com.lzy.okgo.OkGo, the OkHttp wrapper of jeasonlzy/okhttp-OkGo), with the one
 * call the SDK makes: post(url). The request goes out through the real OkHttp.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {

    private OkGo() {
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
