/*
 * Pairs an attachment type id with its bill amount, both as strings, so the amount is sent as
 * typed with no numeric check.
 */
package com.vellario.gttax.bean.uploadInvoice;

/**
 * 上传附件的类型和金额（提交时 detailList 的一项）
 */
public class UploadFileMessage {

    private String typeId;//附件类型id
    private String amount;//单据（票）金额

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
