/*
 * Holds eleven String fields for one record, each with a plain getter and setter and no
 * validation, parsing or defaults. Every field is null until set and keeps whatever text the
 * caller supplies. Besides its own id, the record has a zxId, a type, three fields prefixed xl and
 * five prefixed zg.
 */
package com.vellario.gttax.bean.specialtype;

/**
 * 继续教育实体类
 */
public class ZxJxjyBean {

    private String id;
    private String zxId;
    private String type;
    /**
     * The xl stage and its start and end dates are kept as raw text. Nothing here checks that the
     * start comes before the end or that either is a valid date.
     */
    private String xlStage;
    private String xlStartDate;
    private String xlEndDate;
    /**
     * Nothing in this class ties the zg fields to type or clears them when the xl fields are set,
     * so both groups can be filled at once.
     */
    private String zgType;
    private String zgCertName;
    private String zgCertNumber;
    private String zgCertUnit;
    private String zgCertDate;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getXlStage() {
        return xlStage;
    }

    public void setXlStage(String xlStage) {
        this.xlStage = xlStage;
    }

    public String getXlStartDate() {
        return xlStartDate;
    }

    public void setXlStartDate(String xlStartDate) {
        this.xlStartDate = xlStartDate;
    }

    public String getXlEndDate() {
        return xlEndDate;
    }

    public void setXlEndDate(String xlEndDate) {
        this.xlEndDate = xlEndDate;
    }

    public String getZgType() {
        return zgType;
    }

    public void setZgType(String zgType) {
        this.zgType = zgType;
    }

    public String getZgCertName() {
        return zgCertName;
    }

    public void setZgCertName(String zgCertName) {
        this.zgCertName = zgCertName;
    }

    public String getZgCertNumber() {
        return zgCertNumber;
    }

    public void setZgCertNumber(String zgCertNumber) {
        this.zgCertNumber = zgCertNumber;
    }

    public String getZgCertUnit() {
        return zgCertUnit;
    }

    public void setZgCertUnit(String zgCertUnit) {
        this.zgCertUnit = zgCertUnit;
    }

    public String getZgCertDate() {
        return zgCertDate;
    }

    public void setZgCertDate(String zgCertDate) {
        this.zgCertDate = zgCertDate;
    }
}
