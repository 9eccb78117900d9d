/*
 * Record for a first-home certificate: the holder's ID number, name and sex plus the proof date
 * and issuing unit, on top of the shared BaseInfo fields. It has the same shape as the
 * single-child record plus a sex field.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 首套房证明
 */
public class ShouTaoFangInfo extends BaseInfo {

    private String idNumber;//身份证号码
    private String name;//姓名
    private String sex;//性别
    /**
     * Stored as text as received; no date parsing or format check happens here.
     */
    private String proofTime;//证明日期
    private String proofUnit;//证明单位

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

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

    public String getProofTime() {
        return proofTime;
    }

    public void setProofTime(String proofTime) {
        this.proofTime = proofTime;
    }

    public String getProofUnit() {
        return proofUnit;
    }

    public void setProofUnit(String proofUnit) {
        this.proofUnit = proofUnit;
    }
}
