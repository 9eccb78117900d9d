/*
 * Holds the result returned for an upload: monthly and yearly limits, a category type and name, a
 * carry-over amount, remarks, an approval status and a template file id. It also holds two lists
 * of id and text pairs, one history record and a list of BaseInfoSetting entries. It and its two
 * nested classes implement Serializable and have only fields with plain getters and setters, so no
 * amount is computed or checked and every money or count value stays as text. List getters return
 * the stored reference, so changing a returned list changes this object.
 */
package com.vellario.gttax.bean.uploadInvoice;

import com.vellario.gttax.bean.baseinfo.BaseInfoSetting;

import java.io.Serializable;
import java.util.List;

/**
 * 上传结果信息
 */
public class UploadInvoiceMessage implements Serializable {

    private String monthLimitAmount;//月限额
    private String yearLimitAmount;//年限额
    private String categoryType;//子女教育等类型
    private String categoryTypeName;//子女教育name
    /**
     * canCarryAmount is held as text like the limits, and no code here relates it to
     * monthLimitAmount or yearLimitAmount.
     */
    private String canCarryAmount;//下月结转
    private String remarks;
    /**
     * approvalStatus is the only field with a default, so it reads as -1 until its setter runs. It
     * is text, so callers compare strings such as "0" rather than integers.
     */
    private String approvalStatus = "-1";//0:需要上传证明材料、-1:没有找到信息、1:需要授权
    private String templateFileId;
    /**
     * djfsList and djfsList_zn share the DjfsList item type but are separate lists. Both stay null
     * rather than empty until set, so callers must check for null before iterating.
     */
    private List<DjfsList> djfsList;
    private List<DjfsList> djfsList_zn;
    private HistorySpecialApproval historySpecialApproval;
    private List<BaseInfoSetting> baseInfoSettingList;

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryTypeName() {
        return categoryTypeName;
    }

    public void setCategoryTypeName(String categoryTypeName) {
        this.categoryTypeName = categoryTypeName;
    }

    public String getYearLimitAmount() {
        return yearLimitAmount;
    }

    public void setYearLimitAmount(String yearLimitAmount) {
        this.yearLimitAmount = yearLimitAmount;
    }

    public String getMonthLimitAmount() {
        return monthLimitAmount;
    }

    public void setMonthLimitAmount(String monthLimitAmount) {
        this.monthLimitAmount = monthLimitAmount;
    }

    public String getTemplateFileId() {
        return templateFileId;
    }

    public void setTemplateFileId(String templateFileId) {
        this.templateFileId = templateFileId;
    }

    public List<DjfsList> getDjfsList() {
        return djfsList;
    }

    public void setDjfsList(List<DjfsList> djfsList) {
        this.djfsList = djfsList;
    }

    public List<DjfsList> getDjfsList_zn() {
        return djfsList_zn;
    }

    public void setDjfsList_zn(List<DjfsList> djfsList_zn) {
        this.djfsList_zn = djfsList_zn;
    }

    public HistorySpecialApproval getHistorySpecialApproval() {
        return historySpecialApproval;
    }

    public void setHistorySpecialApproval(HistorySpecialApproval historySpecialApproval) {
        this.historySpecialApproval = historySpecialApproval;
    }

    public String getCanCarryAmount() {
        return canCarryAmount;
    }

    public void setCanCarryAmount(String canCarryAmount) {
        this.canCarryAmount = canCarryAmount;
    }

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

    /**
     * DjfsList is a non-static inner class, so each item holds a reference to an enclosing
     * UploadInvoiceMessage and needs one to be created with new. Java serialization of an item
     * therefore also writes that enclosing object.
     */
    public class DjfsList implements Serializable {
        private String id;//编号
        private String text;//值

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public List<BaseInfoSetting> getBaseInfoSettingList() {
        return baseInfoSettingList;
    }

    public void setBaseInfoSettingList(List<BaseInfoSetting> baseInfoSettingList) {
        this.baseInfoSettingList = baseInfoSettingList;
    }

    /**
     * Like DjfsList, this inner class is non-static and carries its enclosing instance. Its nine
     * string fields are stored as given, so nothing here derives the shares from amount,
     * childrenNumber or siblingsNumber.
     */
    public class HistorySpecialApproval implements Serializable {

        private String amount;//每月扣
        private String childrenNumber;//子女数
        private String siblingsNumber;//兄弟姐妹数
        private String childShare;//子女均摊金额
        private String supportShare;//赡养老人均摊金额
        private String shareMoney;//剩余可赡养人均摊扣除金额
        private String criterionTime;//评定标准
        private String housingLoanPeriod;//住房贷款期数
        /**
         * repaymentPeriod has no link to housingLoanPeriod in this code; each is set and read on
         * its own.
         */
        private String repaymentPeriod;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getChildrenNumber() {
            return childrenNumber;
        }

        public void setChildrenNumber(String childrenNumber) {
            this.childrenNumber = childrenNumber;
        }

        public String getSiblingsNumber() {
            return siblingsNumber;
        }

        public void setSiblingsNumber(String siblingsNumber) {
            this.siblingsNumber = siblingsNumber;
        }

        public String getChildShare() {
            return childShare;
        }

        public void setChildShare(String childShare) {
            this.childShare = childShare;
        }

        public String getSupportShare() {
            return supportShare;
        }

        public void setSupportShare(String supportShare) {
            this.supportShare = supportShare;
        }

        public String getShareMoney() {
            return shareMoney;
        }

        public void setShareMoney(String shareMoney) {
            this.shareMoney = shareMoney;
        }

        public String getCriterionTime() {
            return criterionTime;
        }

        public void setCriterionTime(String criterionTime) {
            this.criterionTime = criterionTime;
        }

        public String getHousingLoanPeriod() {
            return housingLoanPeriod;
        }

        public void setHousingLoanPeriod(String housingLoanPeriod) {
            this.housingLoanPeriod = housingLoanPeriod;
        }

        public String getRepaymentPeriod() {
            return repaymentPeriod;
        }

        public void setRepaymentPeriod(String repaymentPeriod) {
            this.repaymentPeriod = repaymentPeriod;
        }
    }
}
