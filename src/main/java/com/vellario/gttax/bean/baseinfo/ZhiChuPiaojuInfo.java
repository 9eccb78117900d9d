/*
 * Carries one expense receipt as six strings; the expense-list step fills one per on-screen row
 * and reads them back when loading saved data. In that flow sex is sent as "" when no gender was
 * picked and payDate as "" when no date was chosen, while id, file indexes and deleted file ids
 * are set through members inherited from BaseInfo.
 */
package com.vellario.gttax.bean.baseinfo;

/**
 * 支出票据
 */
public class ZhiChuPiaojuInfo extends BaseInfo {

    private String name;//姓名
    private String sex;//性别
    private String payeeName;//收款单位
    private String payAmount;//支付金额
    private String payDate;//支付日期
    private String remark;//备注

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
