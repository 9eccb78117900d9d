/*
 * Describes one person in an elder-support record, where type separates the supported parent from
 * a co-supporter; everything is a string with plain accessors and no check on the allowed codes.
 */
package com.vellario.gttax.bean.specialtype;

/**
 * 赡养老人实体类：type "0" 为被赡养人，"1" 为共同赡养人
 */
public class ZxSylrBean {

    private String id;
    /**
     * Stored as text, so checks must compare against "0" or "1" as strings; any other value is
     * kept without complaint.
     */
    private String type;
    private String name;
    private String idType;
    private String idNumber;
    /**
     * The birthday is free text; nothing derives it from idNumber or checks that the two agree.
     */
    private String birthday;
    private String relationType;//与本人关系："1"父亲，"2"母亲，"3"其他

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }
}
