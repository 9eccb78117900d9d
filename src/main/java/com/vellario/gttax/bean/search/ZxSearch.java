/*
 * One row of deduction query results, with amounts and status held as strings. The creation time
 * is stored as a raw long but is read back as text formatted by DateUtils.formatDateTime.
 */
package com.vellario.gttax.bean.search;

import com.vellario.gttax.utils.DateUtils;

public class ZxSearch {
    /**
     * The setter takes the raw long while the getter returns a formatted String, so the read and
     * write types of this property differ. Code that expects matching types must use the long
     * through setCreateTime only.
     */
    private long createTime;
    private String typeNameText;
    /**
     * The amounts below are independent strings; none is derived from another in this class.
     */
    private String fpSumAmount;//已扣除费用
    private String currentCreditAmount;//本期抵扣额度
    /**
     * The misspelling is the server's JSON key, which fastjson maps through these accessors, so
     * field and accessors keep it.
     */
    private String alrealyCreditAmount;//已申请抵扣额度
    private String restCreditAmount;//累计可抵扣额度
    private String approvalStatusName;//处理情况

    /**
     * Formatting runs on every read. A value that was never set reads as the formatted form of 0.
     */
    public String getCreateTime() {
        return DateUtils.formatDateTime(createTime);
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTypeNameText() {
        return typeNameText;
    }

    public void setTypeNameText(String typeNameText) {
        this.typeNameText = typeNameText;
    }

    public String getFpSumAmount() {
        return fpSumAmount;
    }

    public void setFpSumAmount(String fpSumAmount) {
        this.fpSumAmount = fpSumAmount;
    }

    public String getCurrentCreditAmount() {
        return currentCreditAmount;
    }

    public void setCurrentCreditAmount(String currentCreditAmount) {
        this.currentCreditAmount = currentCreditAmount;
    }

    public String getAlrealyCreditAmount() {
        return alrealyCreditAmount;
    }

    public void setAlrealyCreditAmount(String alrealyCreditAmount) {
        this.alrealyCreditAmount = alrealyCreditAmount;
    }

    public String getRestCreditAmount() {
        return restCreditAmount;
    }

    public void setRestCreditAmount(String restCreditAmount) {
        this.restCreditAmount = restCreditAmount;
    }

    public String getApprovalStatusName() {
        return approvalStatusName;
    }

    public void setApprovalStatusName(String approvalStatusName) {
        this.approvalStatusName = approvalStatusName;
    }
}
