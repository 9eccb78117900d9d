package com.vellario.gttax.bean.search;

/**
 * A column of the salary query, parsed by fastjson from "colTitle": the row key and its title.
 */
public class GzColTitle {

    private String field;
    private String title;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
