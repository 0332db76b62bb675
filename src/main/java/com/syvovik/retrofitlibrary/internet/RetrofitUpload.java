/*
 * Keeps one Retrofit instance for uploads on the upload host, built on RetrofitService's client so
 * both share its timeouts and its cancelAll.
 */
package com.syvovik.retrofitlibrary.internet;

import com.syvovik.retrofitlibrary.UrlManage;

import retrofit2.Retrofit;

/**
 * Retrofit on UrlManage's upload host; the upload path is UrlManage.getUpload_Path().
 */
public class RetrofitUpload {
    private static RetrofitUpload retrofitUpload;
    private Retrofit retrofit;

    public static synchronized RetrofitUpload getInstance() {
        if (retrofitUpload == null) {
            retrofitUpload = new RetrofitUpload();
        }
        return retrofitUpload;
    }

    private RetrofitUpload() {
        update();
    }

    public void update() {
        // Retrofit rejects a base URL whose path lacks a trailing slash, so one is appended; call
        // update again after the upload host changes.
        retrofit = new Retrofit.Builder().baseUrl(UrlManage.getUploadUrl() + "/")
                .client(RetrofitService.getInstance().client).build();
    }

    public <S> S create(Class<S> service) {
        return retrofit.create(service);
    }
}
