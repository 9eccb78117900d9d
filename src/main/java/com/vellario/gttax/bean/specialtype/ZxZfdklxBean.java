/*
 * Holds thirteen String fields for one record, with one getter and one setter each and no other
 * logic. Every field starts null and stores exactly the text passed in. The fields fall into
 * groups by prefix: id and zxId, two fw fields, two fdIs flags, three fdGjj fields and four fdSyd
 * fields. Each setter touches only its own field, so callers must keep the groups consistent
 * themselves.
 */
package com.vellario.gttax.bean.specialtype;

public class ZxZfdklxBean {

    private String id;
    private String zxId;
    private String fwAddress;
    private String fwContractNumber;
    /**
     * Both fdIs values are Strings rather than booleans, so any text is accepted, including null
     * or an empty string. Callers must agree with whoever fills them on the exact values they
     * compare against.
     */
    private String fdIsDebt;
    private String fdIsFirst;
    private String fdGjjContractNumber;
    /**
     * Limit months and first pay dates, here and in the fdSyd group, are text too. No number or
     * date conversion happens in this class, so a parsing failure shows up only where a caller
     * converts them.
     */
    private String fdGjjLimitMonth;
    private String fdGjjFirstPayDate;
    private String fdSydContractNumber;
    private String fdSydBankName;
    private String fdSydLimitMonth;
    private String fdSydFirstPayDate;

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

    public String getFwAddress() {
        return fwAddress;
    }

    public void setFwAddress(String fwAddress) {
        this.fwAddress = fwAddress;
    }

    public String getFwContractNumber() {
        return fwContractNumber;
    }

    public void setFwContractNumber(String fwContractNumber) {
        this.fwContractNumber = fwContractNumber;
    }

    public String getFdIsDebt() {
        return fdIsDebt;
    }

    public void setFdIsDebt(String fdIsDebt) {
        this.fdIsDebt = fdIsDebt;
    }

    public String getFdIsFirst() {
        return fdIsFirst;
    }

    public void setFdIsFirst(String fdIsFirst) {
        this.fdIsFirst = fdIsFirst;
    }

    public String getFdGjjContractNumber() {
        return fdGjjContractNumber;
    }

    public void setFdGjjContractNumber(String fdGjjContractNumber) {
        this.fdGjjContractNumber = fdGjjContractNumber;
    }

    public String getFdGjjLimitMonth() {
        return fdGjjLimitMonth;
    }

    public void setFdGjjLimitMonth(String fdGjjLimitMonth) {
        this.fdGjjLimitMonth = fdGjjLimitMonth;
    }

    public String getFdGjjFirstPayDate() {
        return fdGjjFirstPayDate;
    }

    public void setFdGjjFirstPayDate(String fdGjjFirstPayDate) {
        this.fdGjjFirstPayDate = fdGjjFirstPayDate;
    }

    public String getFdSydContractNumber() {
        return fdSydContractNumber;
    }

    public void setFdSydContractNumber(String fdSydContractNumber) {
        this.fdSydContractNumber = fdSydContractNumber;
    }

    public String getFdSydBankName() {
        return fdSydBankName;
    }

    public void setFdSydBankName(String fdSydBankName) {
        this.fdSydBankName = fdSydBankName;
    }

    public String getFdSydLimitMonth() {
        return fdSydLimitMonth;
    }

    public void setFdSydLimitMonth(String fdSydLimitMonth) {
        this.fdSydLimitMonth = fdSydLimitMonth;
    }

    public String getFdSydFirstPayDate() {
        return fdSydFirstPayDate;
    }

    public void setFdSydFirstPayDate(String fdSydFirstPayDate) {
        this.fdSydFirstPayDate = fdSydFirstPayDate;
    }
}
