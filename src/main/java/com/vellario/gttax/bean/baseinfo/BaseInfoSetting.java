/*
 * Describes one selectable kind of base info. fvalue carries a type code, bdType a further type
 * value, and isChecked a selection flag. getFname turns known codes into fixed display names and
 * falls back to a stored name for other codes. The class is Serializable, so instances can be
 * passed around in serialized form.
 */
package com.vellario.gttax.bean.baseinfo;

import java.io.Serializable;

/**
 * 各种类型信息的设置
 */
public class BaseInfoSetting implements Serializable {

    private String bdType;
    private String fvalue;
    private String fname;//类型名称
    /**
     * From isChecked() and setChecked(), bean tools see a property named "checked", not
     * "isChecked".
     */
    private boolean isChecked;

    public String getBdType() {
        return bdType;
    }

    public void setBdType(String bdType) {
        this.bdType = bdType;
    }


    public String getFvalue() {
        return fvalue;
    }

    public void setFvalue(String fvalue) {
        this.fvalue = fvalue;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Codes "12" to "18" all give the same general base-info name, and codes "1" to "11" each give
     * their own name. Any other code, or a null fvalue, returns whatever setFname stored. For
     * example, fvalue "6" returns the mortgage contract name even after setFname, while "19"
     * returns fname.
     */
    public String getFname() {
        // A switch on a null String throws NullPointerException, so this check sends null codes
        // straight to fname.
        if (fvalue != null) {
            switch (fvalue) {
                case "18": {
                    return "基本信息";
                }
                case "17": {
                    return "基本信息";
                }
                case "16": {
                    return "基本信息";
                }
                case "15": {
                    return "基本信息";
                }
                case "14": {
                    return "基本信息";
                }
                case "13": {
                    return "基本信息";
                }
                case "12": {
                    return "基本信息";
                }
                case "1": {//身份证
                    return "身份证";
                }
                case "8": {//住房租赁合同
                    return "租赁合同";
                }
                case "6": {//按揭合同
                    return "按揭合同";
                }
                case "4": {//资格证书
                    return "资格证书";
                }
                case "7": {//首套房贷款
                    return "首套房证明";
                }
                case "2": {//户口信息
                    return "户口信息";
                }
                case "9": {//无住房证明
                    return "无住房证明";
                }
                case "10": {//独生子女证明
                    return "独生子女证明";
                }
                case "5": {//医疗票据
                    return "医疗票据";
                }
                case "11": {//分摊协议
                    return "分摊协议";
                }
                case "3": {//支出票据
                    return "支出票据";
                }
            }

        }
        return fname;
    }

    /**
     * The stored name is seen only for codes the switch in getFname does not match.
     */
    public void setFname(String fname) {
        this.fname = fname;
    }
}
