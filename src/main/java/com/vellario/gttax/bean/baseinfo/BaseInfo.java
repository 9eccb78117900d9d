/*
 * Plain holder with a getter and setter per field and no logic. The material-record classes in
 * this package extend it and add the fields of one kind of proof.
 */
package com.vellario.gttax.bean.baseinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础信息材料记录的公共部分：记录id、本次上传的图片序号、要删除的已存图片id，以及已存图片的地址
 */
public class BaseInfo {

    private String id;
    private String fileIndex;//本记录新图片在上传文件中的序号，如"0,1"
    private String deleteFileIds;//要删除的已存图片id，如"3,7"
    /**
     * Empty, never null, when the server sends no images, so callers can iterate it directly.
     */
    private List<String> fileUrlList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(String fileIndex) {
        this.fileIndex = fileIndex;
    }

    public String getDeleteFileIds() {
        return deleteFileIds;
    }

    public void setDeleteFileIds(String deleteFileIds) {
        this.deleteFileIds = deleteFileIds;
    }

    public List<String> getFileUrlList() {
        return fileUrlList;
    }

    /**
     * Stores the list exactly as given, so passing null replaces the empty default with null.
     */
    public void setFileUrlList(List<String> fileUrlList) {
        this.fileUrlList = fileUrlList;
    }
}
