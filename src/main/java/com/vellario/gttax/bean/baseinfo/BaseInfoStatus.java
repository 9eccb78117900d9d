/*
 * Plain holder for the review result of one special-item type, with a getter and setter per field
 * and no logic.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 专项类型基础信息的审核状态
 */
public class BaseInfoStatus {

    private String type;//专项类型
    private String approvalStatus;//"2":审核通过
    private String remarks;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Kept as a string, so compare it with "2" as text, not as a number.
     */
    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
