/*
 * Record for a sharing agreement: the person's name and ID number and the start and end dates of
 * sharing, on top of the shared BaseInfo fields. Accessors are plain, with no checks.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 分摊协议
 */
public class FenTanXieYiInfo extends BaseInfo {

    private String name;//姓名
    private String idNumber;//身份证号码
    /**
     * Start and end are separate strings; nothing here checks that the start comes before the end
     * or that either is a valid date.
     */
    private String shareTimeStart;//分摊开始日期
    private String shareTimeEnd;//分摊结束日期

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getShareTimeStart() {
        return shareTimeStart;
    }

    public void setShareTimeStart(String shareTimeStart) {
        this.shareTimeStart = shareTimeStart;
    }

    public String getShareTimeEnd() {
        return shareTimeEnd;
    }

    public void setShareTimeEnd(String shareTimeEnd) {
        this.shareTimeEnd = shareTimeEnd;
    }
}
