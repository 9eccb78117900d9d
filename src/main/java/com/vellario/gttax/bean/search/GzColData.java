/*
 * Groups one month's wage data: the month as text, that month's wage total, and the list of GzItem
 * entries behind it.
 */
package com.vellario.gttax.bean.search;

import java.util.List;

public class GzColData {
    private String month;//月份 1|2|3.....12
    private String sumGZ;//月工资合计
    /**
     * The getter returns this same list, so changes made through it change this object.
     */
    private List<GzItem> gzItemList;//月工资数据

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getSumGZ() {
        return sumGZ;
    }

    public void setSumGZ(String sumGZ) {
        this.sumGZ = sumGZ;
    }

    public List<GzItem> getGzItemList() {
        return gzItemList;
    }

    public void setGzItemList(List<GzItem> gzItemList) {
        this.gzItemList = gzItemList;
    }
}
