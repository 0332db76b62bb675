/*
 * Wraps the pen library's server calls behind one lazily created instance. PenApi describes the
 * endpoints for Retrofit, and api() builds a proxy from RetrofitService for each call. Uploads go
 * through RetrofitUpload instead, to the address UrlManage gives. Every call is asynchronous
 * through enqueue, so results reach only the callbacks that callers pass in.
 */
package com.syvovik.huiban.penlibrary;

import com.syvovik.huiban.penlibrary.data.ResultDataBean;
import com.syvovik.retrofitlibrary.UrlManage;
import com.syvovik.retrofitlibrary.bean.ImageUploadResult;
import com.syvovik.retrofitlibrary.bean.ResultBean;
import com.syvovik.retrofitlibrary.internet.RetrofitService;
import com.syvovik.retrofitlibrary.internet.RetrofitUpload;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The pen library's calls to the school's servers.
 */
public class PenRequest {
    private static PenRequest penRequest;

    interface PenApi {
        /**
         * A relative path, resolved against the base URL of the Retrofit instance that creates the
         * proxy; the arguments become the stuId and bookPage query parameters.
         */
        @GET("pen/getPaperByPage")
        Call<ResponseBody> getPaperByPage(@Query("stuId") String stuId, @Query("bookPage") String bookPage);

        @GET
        Call<ResponseBody> getUrlData(@Url String url);

        @Multipart
        @POST
        Call<ResponseBody> upload(@Url String path, @Part MultipartBody.Part file);

        /**
         * Sent as a form-encoded body with the five named fields; penSource goes as its decimal
         * text.
         */
        @FormUrlEncoded
        @POST("pen/uploadPenWork")
        Call<ResponseBody> uploadPenWork(@Field("fullPath") String fullPath, @Field("stuId") String stuId,
                                         @Field("bookPage") String bookPage, @Field("penSource") int penSource,
                                         @Field("workId") String workId);
    }

    public static synchronized PenRequest getInstanse() {
        if (penRequest == null) {
            penRequest = new PenRequest();
        }
        return penRequest;
    }

    /**
     * Builds a new proxy per call, so whatever instance RetrofitService returns at that moment is
     * the one used.
     */
    private PenApi api() {
        return RetrofitService.getInstance().create(PenApi.class);
    }

    /**
     * Uploads a file (a picture or a zipped trail) to the upload server.
     */
    public void commitPicture(File file, RetrofitService.CallPlaintext<ImageUploadResult> callback) {
        // Every file is sent as application/octet-stream, whatever it holds, in the multipart
        // field "file" under its own name.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        RetrofitUpload.getInstance().create(PenApi.class).upload(UrlManage.getUpload_Path(), part).enqueue(callback);
    }

    /**
     * The paper of a student's page.
     */
    public void getPaveMainById(String stuId, String pageBook, RetrofitService.CallResult<ResultDataBean> callback) {
        // pageBook is sent under the query name bookPage.
        api().getPaperByPage(stuId, pageBook).enqueue(callback);
    }

    public void getUrlData(String url, Callback<ResponseBody> callback) {
        api().getUrlData(url).enqueue(callback);
    }

    /**
     * Submits a work: the uploaded trail's address, the student, page, pen source and work.
     */
    public void uploadPenWork(String fullPath, String stuId, String bookPage, int penSource, String workId,
                              RetrofitService.CallResult<ResultBean> callback) {
        api().uploadPenWork(fullPath, stuId, bookPage, penSource, workId).enqueue(callback);
    }

    public void cancelAllRequest() {
        RetrofitService.getInstance().cancelAll();
    }
}
