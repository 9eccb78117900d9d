package com.vellario.gttax.bean;

/**
 * One entry of the "pics" list in an UploadPhotoBean, read with fastjson.
 */
public class UploadPhotoItemBean {
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
