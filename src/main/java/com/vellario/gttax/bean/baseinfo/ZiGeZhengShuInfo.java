/*
 * Carries one qualification certificate as seven strings with paired getters and setters and no
 * validation, so values come back out exactly as they were set.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 资格证书
 */
public class ZiGeZhengShuInfo extends BaseInfo {

    private String name;//姓名
    private String sex;//性别
    /**
     * Identity numbers stay as text, which keeps any leading zeros and non-digit characters
     * intact.
     */
    private String idNumber;//身份证号码
    /**
     * Number and name are independent strings; nothing ties a number to a name or rejects
     * duplicates.
     */
    private String certificateNo;//证书编号
    private String certificateName;//证书名称
    /**
     * The issue date is free text in whatever format the caller supplies; nothing here parses or
     * checks it.
     */
    private String certificateDate;//发证日期
    private String certificateUnit;//发证机关

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public String getCertificateDate() {
        return certificateDate;
    }

    public void setCertificateDate(String certificateDate) {
        this.certificateDate = certificateDate;
    }

    public String getCertificateUnit() {
        return certificateUnit;
    }

    public void setCertificateUnit(String certificateUnit) {
        this.certificateUnit = certificateUnit;
    }
}
