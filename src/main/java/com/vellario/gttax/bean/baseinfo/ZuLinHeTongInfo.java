/*
 * Holds one housing lease record: the two parties, the house address, the lease period and the
 * monthly rent. Every value is a string with a paired getter and setter. The class does not parse
 * the rent, compare the start and end times, or check identity numbers.
 */
package com.vellario.gttax.bean.baseinfo;

public class ZuLinHeTongInfo extends BaseInfo {

    private String aname;//住房提供方(甲方)姓名
    /**
     * Identity numbers are stored as given, with no format or length check.
     */
    private String aidNumber;//住房提供方(甲方)身份证件号码
    private String bname;//承租人(乙方)姓名
    private String bidNumber;//承租人(乙方)身份证件号码
    private String rentHouseAddress;//房屋坐落地址
    /**
     * Start and end are separate strings, and this class never checks that the end comes after the
     * start.
     */
    private String rentTimeStart;//租赁开始时间
    private String rentTimeEnd;//租赁结束时间
    /**
     * The rent is per month and held as text, so any total over the lease period must be computed
     * elsewhere from parsed values.
     */
    private String rentAmount;//每月租金

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public String getAidNumber() {
        return aidNumber;
    }

    public void setAidNumber(String aidNumber) {
        this.aidNumber = aidNumber;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getBidNumber() {
        return bidNumber;
    }

    public void setBidNumber(String bidNumber) {
        this.bidNumber = bidNumber;
    }

    public String getRentHouseAddress() {
        return rentHouseAddress;
    }

    public void setRentHouseAddress(String rentHouseAddress) {
        this.rentHouseAddress = rentHouseAddress;
    }

    public String getRentTimeStart() {
        return rentTimeStart;
    }

    public void setRentTimeStart(String rentTimeStart) {
        this.rentTimeStart = rentTimeStart;
    }

    public String getRentTimeEnd() {
        return rentTimeEnd;
    }

    public void setRentTimeEnd(String rentTimeEnd) {
        this.rentTimeEnd = rentTimeEnd;
    }

    public String getRentAmount() {
        return rentAmount;
    }

    public void setRentAmount(String rentAmount) {
        this.rentAmount = rentAmount;
    }
}
