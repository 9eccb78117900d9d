/*
 * Each instance describes one household member, with its own BaseInfo id and images. Nine text
 * fields cover the member's register entry. Every accessor is a plain get or set with no
 * validation.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 户口信息：一名家庭成员
 */
public class HuJiInfo extends BaseInfo {

    private String name;//姓名
    /**
     * Plain text, not a code or enum, so any value the server sends is kept as is.
     */
    private String sex;//性别
    /**
     * Stored as text as received; no date format is enforced here.
     */
    private String birthday;//出生日期
    private String address;//住址
    /**
     * Not validated or normalised here; checks, if any, happen elsewhere.
     */
    private String idNumber;//身份证号码
    private String nativePlace;//籍贯
    private String nation;//民族
    private String relation;//与户主关系
    private String belongType;//所属类型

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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public void setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getBelongType() {
        return belongType;
    }

    public void setBelongType(String belongType) {
        this.belongType = belongType;
    }
}
