/*
 * Holds a no-housing proof as four free-text strings, each read and written through its own getter
 * and setter with no checks or conversion, so blank or null values pass through unchanged;
 * anything beyond these fields is inherited from BaseInfo.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 无住房证明
 */
public class WuZhuFangInfo extends BaseInfo {

    private String name;//姓名
    private String idNumber;//身份证号码
    private String city;//城市
    private String unit;//证明单位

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
