/*
 * Four plain text fields with getters and setters. It does not extend BaseInfo, so it carries no
 * record id, file index or image list.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 服务器为尚无记录的步骤给出的本人信息，用于预填表单
 */
public class PersonView {

    private String name;//姓名
    private String idNumber;//身份证号码
    /**
     * Named sexName here, unlike the sex field of the record classes, so a field-by-name mapping
     * does not carry it across.
     */
    private String sexName;//性别
    private String birthday;//出生日期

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

    public String getSexName() {
        return sexName;
    }

    public void setSexName(String sexName) {
        this.sexName = sexName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
