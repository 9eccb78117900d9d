/*
 * Record for a single-child certificate: the holder's name and ID number plus the proof date and
 * issuing unit, on top of the shared BaseInfo fields. Accessors are plain, with no checks.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 独生子女证明
 */
public class DuShengZiNvInfo extends BaseInfo {

    private String name;//姓名
    private String idNumber;//身份证号码
    /**
     * Stored as text as received; no date format is enforced here.
     */
    private String proofTime;//证明日期
    private String proofUnit;//证明单位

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
