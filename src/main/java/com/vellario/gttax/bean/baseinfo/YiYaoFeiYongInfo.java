/*
 * Carries one medical bill as seven strings with plain getters and setters; nothing is parsed or
 * validated here, so callers get back exactly what was stored, null included.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 医疗票据
 */
public class YiYaoFeiYongInfo extends BaseInfo {

    private String name;//姓名
    private String businessNumber;//业务流水号
    /**
     * Both dates are kept as text with no format enforced, so any ordering or range check has to
     * parse them first.
     */
    private String hospitalDate;//住院日期
    private String paymentDate;//缴费日期
    /**
     * The amount is a String, not a number; summing or comparing amounts needs a parse, and a
     * blank or non-numeric value will only fail at that point.
     */
    private String amount;//金额
    private String issuingOffice;//开票单位
    private String billNumber;//票据号码

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public void setBusinessNumber(String businessNumber) {
        this.businessNumber = businessNumber;
    }

    public String getHospitalDate() {
        return hospitalDate;
    }

    public void setHospitalDate(String hospitalDate) {
        this.hospitalDate = hospitalDate;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIssuingOffice() {
        return issuingOffice;
    }

    public void setIssuingOffice(String issuingOffice) {
        this.issuingOffice = issuingOffice;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }
}
