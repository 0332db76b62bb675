/*
 * Keeps one Retrofit instance and one HTTP client for the app's API calls and turns raw response
 * bodies into result objects. getInstance builds it once, update rebuilds Retrofit when the base
 * URL changes, and create returns services bound to the current instance. CallResult parses each
 * answer with the shared Gson and reports success or an error message.
 */
package com.syvovik.retrofitlibrary.internet;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syvovik.retrofitlibrary.UrlManage;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit on UrlManage's base URL. RetrofitUpload shares its HTTP client, so cancelAll stops the
 * calls in flight of both.
 */
public class RetrofitService {
    private static RetrofitService retrofitService;
    private static final Gson GSON = new Gson();
    /**
     * Package-visible so RetrofitUpload can reuse it; connecting times out after 15 seconds and
     * reading after 30.
     */
    final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private Retrofit retrofit;

    public static synchronized RetrofitService getInstance() {
        if (retrofitService == null) {
            retrofitService = new RetrofitService();
        }
        return retrofitService;
    }

    private RetrofitService() {
        update();
    }

    /**
     * Rebuilds Retrofit on UrlManage's current base URL.
     */
    public void update() {
        // Retrofit fixes its base URL when built, so services made by create before an update keep
        // the old URL and must be created again.
        retrofit = new Retrofit.Builder().baseUrl(UrlManage.getBASE_URL()).client(client).build();
    }

    public <S> S create(Class<S> service) {
        return retrofit.create(service);
    }

    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    /**
     * Parses the response body with Gson into the result class: success with it, or error with
     * what went wrong (HTTP status and body, unreadable body, network failure).
     */
    public abstract static class CallResult<T> implements Callback<ResponseBody> {
        private final Class<T> resultClass;

        public CallResult(Class<T> resultClass) {
            this.resultClass = resultClass;
        }

        protected abstract void success(T result);

        protected abstract void error(String msg);

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            T result;
            try {
                // A non-2xx code or a missing body reports the code followed by the error body's
                // text, e.g. "404 " and then that body.
                if (!response.isSuccessful() || response.body() == null) {
                    ResponseBody errorBody = response.errorBody();
                    error(response.code() + " " + (errorBody == null ? "" : errorBody.string()));
                    return;
                }
                result = GSON.fromJson(response.body().string(), resultClass);
            } catch (IOException | JsonParseException e) {
                error(String.valueOf(e.getMessage()));
                return;
            }
            // Gson returns null for an empty body, which lands here instead of reaching success.
            if (result == null) {
                error("empty response");
            } else {
                success(result);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // String.valueOf turns a missing message into the text null rather than passing null
            // to error.
            error(String.valueOf(t.getMessage()));
        }
    }

    /**
     * A CallResult whose parsed answer goes to result.
     */
    public abstract static class CallPlaintext<T> extends CallResult<T> {
        public CallPlaintext(Class<T> resultClass) {
            super(resultClass);
        }

        protected abstract void result(T result);

        @Override
        protected final void success(T result) {
            result(result);
        }
    }
}
