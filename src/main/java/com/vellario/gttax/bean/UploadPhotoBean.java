package com.vellario.gttax.bean;

/**
 * Reply of the photo upload (PhotoUploader): the same {status, code, data} form as ApiResponse.
 * On success data is an object holding "pics".
 */
public class UploadPhotoBean extends ApiResponse {

    public UploadPhotoBean(String json) {
        super(json);
    }
}
