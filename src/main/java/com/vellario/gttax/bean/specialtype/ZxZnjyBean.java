/*
 * Holds fourteen String fields for one record, each reached through a getter and setter that only
 * read or assign that field. Every value is null until set and is stored without checks. Besides
 * id and zxId, the fields cover a person's name, id type and number, birthday and sex. They also
 * cover an education stage with its start, end, end date, location and school, plus a deduction
 * percentage.
 */
package com.vellario.gttax.bean.specialtype;

/**
 * 子女教育实体类
 */
public class ZxZnjyBean {

    private String id;
    private String zxId;
    private String name;
    private String idType;
    private String idNumber;
    private String birthday;
    /**
     * The stage start, stage end and the separate end date are independent strings. Nothing here
     * orders them or keeps educationEndDate in step with educationStageEnd.
     */
    private String educationStage;
    private String educationStageStart;
    private String educationStageEnd;
    private String educationEndDate;
    private String educationLocation;
    private String educationSchool;
    /**
     * The percentage is text, not a number, so values such as 50 and 50.0 are stored unchanged and
     * nothing rejects a value above 100 or below 0. Any arithmetic depends on the caller parsing
     * it.
     */
    private String deductPercent;//扣除百分比
    private String sex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZxId() {
        return zxId;
    }

    public void setZxId(String zxId) {
        this.zxId = zxId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEducationStage() {
        return educationStage;
    }

    public void setEducationStage(String educationStage) {
        this.educationStage = educationStage;
    }

    public String getEducationStageStart() {
        return educationStageStart;
    }

    public void setEducationStageStart(String educationStageStart) {
        this.educationStageStart = educationStageStart;
    }

    public String getEducationStageEnd() {
        return educationStageEnd;
    }

    public void setEducationStageEnd(String educationStageEnd) {
        this.educationStageEnd = educationStageEnd;
    }

    public String getEducationEndDate() {
        return educationEndDate;
    }

    public void setEducationEndDate(String educationEndDate) {
        this.educationEndDate = educationEndDate;
    }

    public String getEducationLocation() {
        return educationLocation;
    }

    public void setEducationLocation(String educationLocation) {
        this.educationLocation = educationLocation;
    }

    public String getEducationSchool() {
        return educationSchool;
    }

    public void setEducationSchool(String educationSchool) {
        this.educationSchool = educationSchool;
    }

    public String getDeductPercent() {
        return deductPercent;
    }

    public void setDeductPercent(String deductPercent) {
        this.deductPercent = deductPercent;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
