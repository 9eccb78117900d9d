package com.vellario.gttax.bean.search;

/**
 * One title/value pair of a salary card.
 */
public class GzItem {

    private String key;
    private String value;

    public GzItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
