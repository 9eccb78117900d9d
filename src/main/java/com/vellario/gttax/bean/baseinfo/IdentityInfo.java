/*
 * Carries the card's printed fields, the validity period as two strings, and separate addresses
 * for the front and back photos. These sit on top of BaseInfo's id, file index, deletion ids and
 * image list. The class has no logic beyond accessors.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 身份证信息：证件材料步骤的一条记录，也是个人身份证信息页面读取的数据
 */
public class IdentityInfo extends BaseInfo {

    private String name;//姓名
    private String sex;//性别
    private String nation;//民族
    private String birthday;//出生日期
    private String address;//住址
    /**
     * Not validated or normalised here; any format check has to happen before or after this
     * holder.
     */
    private String idNumber;//公民身份号码
    private String visaGrantingOffice;//签发机关
    /**
     * Split into start and end strings; nothing here checks their order or format.
     */
    private String expirationDateStart;//有效期限（开始）
    private String expirationDateEnd;//有效期限（结束）
    /**
     * Front and back photo addresses are single fields kept apart from the inherited fileUrlList;
     * this class does not keep the two in step.
     */
    private String frontImgUrl;//正面照片地址
    private String behindImgUrl;//反面照片地址
    private String belongType;//所属类型

    /**
     * Every accessor is a plain get or set, so null and empty values pass through unchanged.
     */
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

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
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

    public String getVisaGrantingOffice() {
        return visaGrantingOffice;
    }

    public void setVisaGrantingOffice(String visaGrantingOffice) {
        this.visaGrantingOffice = visaGrantingOffice;
    }

    public String getExpirationDateStart() {
        return expirationDateStart;
    }

    public void setExpirationDateStart(String expirationDateStart) {
        this.expirationDateStart = expirationDateStart;
    }

    public String getExpirationDateEnd() {
        return expirationDateEnd;
    }

    public void setExpirationDateEnd(String expirationDateEnd) {
        this.expirationDateEnd = expirationDateEnd;
    }

    public String getFrontImgUrl() {
        return frontImgUrl;
    }

    public void setFrontImgUrl(String frontImgUrl) {
        this.frontImgUrl = frontImgUrl;
    }

    public String getBehindImgUrl() {
        return behindImgUrl;
    }

    public void setBehindImgUrl(String behindImgUrl) {
        this.behindImgUrl = behindImgUrl;
    }

    public String getBelongType() {
        return belongType;
    }

    public void setBelongType(String belongType) {
        this.belongType = belongType;
    }
}
