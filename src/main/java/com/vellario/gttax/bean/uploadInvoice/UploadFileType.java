/*
 * Holds one attachment type as an id and a display name, both strings, with plain accessors and no
 * checks.
 */
package com.vellario.gttax.bean.uploadInvoice;

/**
 * 附件（图片）类型
 */
public class UploadFileType {

    private String id;
    private String text;//类型名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
