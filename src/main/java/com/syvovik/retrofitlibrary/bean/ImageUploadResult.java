package com.syvovik.retrofitlibrary.bean;

/**
 * The upload server's answer: where the uploaded file is served.
 */
public class ImageUploadResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String fullPath;

        public String getFullPath() {
            return fullPath;
        }
    }
}
