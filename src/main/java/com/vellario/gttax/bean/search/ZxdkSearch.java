/*
 * Holds one row of a special additional deduction query, all as strings with paired accessors. The
 * row covers the item name, tax period, first and last enjoy times, year and month limits, and
 * several amounts. The block comment at the top maps the JSON keys to their display meanings.
 */
package com.vellario.gttax.bean.search;

public class ZxdkSearch {
    //yearTAmount(可结转金额)
    //houseBegin(首次享受时间)
    //canCarryAmount(本期抵扣额度)
    //amount(累计可抵扣额度)
    //houseEnd(末次享受时间)
    //approvalStatusName(处理情况)
    //specialName(专项附加扣除项目)
    //yearLimit(抵扣期限(年))
    private String specialName;
    /**
     * The tax period is kept as text and is not parsed or checked against the enjoy times.
     */
    private String taxperiod;
    /**
     * The first and last enjoy times are independent strings; nothing here checks their order or
     * derives yearLimit from them.
     */
    private String houseBegin;
    private String houseEnd;
    private String yearLimit;
    /**
     * monthLimit is stored beside yearLimit, and neither is converted from the other, so setting
     * one leaves the other unchanged.
     */
    private String monthLimit;
    private String yearTAmount;
    private String canCarryAmount;
    private String amount;
    /**
     * resAmount, canCarryAmount and amount are set separately, and none is computed from the
     * others here.
     */
    private String resAmount;//本次可抵扣额度

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getTaxperiod() {
        return taxperiod;
    }

    public void setTaxperiod(String taxperiod) {
        this.taxperiod = taxperiod;
    }

    public String getHouseBegin() {
        return houseBegin;
    }

    public void setHouseBegin(String houseBegin) {
        this.houseBegin = houseBegin;
    }

    public String getHouseEnd() {
        return houseEnd;
    }

    public void setHouseEnd(String houseEnd) {
        this.houseEnd = houseEnd;
    }

    public String getYearLimit() {
        return yearLimit;
    }

    public void setYearLimit(String yearLimit) {
        this.yearLimit = yearLimit;
    }

    public String getMonthLimit() {
        return monthLimit;
    }

    public void setMonthLimit(String monthLimit) {
        this.monthLimit = monthLimit;
    }

    public String getYearTAmount() {
        return yearTAmount;
    }

    public void setYearTAmount(String yearTAmount) {
        this.yearTAmount = yearTAmount;
    }

    public String getCanCarryAmount() {
        return canCarryAmount;
    }

    public void setCanCarryAmount(String canCarryAmount) {
        this.canCarryAmount = canCarryAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getResAmount() {
        return resAmount;
    }

    public void setResAmount(String resAmount) {
        this.resAmount = resAmount;
    }

    /**
     * This field is declared after most accessors but belongs to the same row as the fields above;
     * declaration order has no effect on access.
     */
    private String approvalStatusName;

    public String getApprovalStatusName() {
        return approvalStatusName;
    }

    public void setApprovalStatusName(String approvalStatusName) {
        this.approvalStatusName = approvalStatusName;
    }
}
