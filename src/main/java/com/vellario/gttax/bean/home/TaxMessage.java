/*
 * Holds one home-screen news entry as parsed from JSON, with accessor pairs that the parser uses
 * to match keys to fields; it does no formatting or checking of its own.
 */
package com.vellario.gttax.bean.home;

/**
 * One news item of the home list, parsed by fastjson. id is an int because the detail screen
 * reads it back with getIntExtra.
 */
public class TaxMessage {

    /**
     * A primitive int, so an entry whose JSON lacks an id keeps the default 0 rather than null.
     */
    private int id;
    private String title;
    private String writer;
    private String description;
    /**
     * The three single picture fields and pics are separate strings; nothing here links them or
     * fills one from another.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    private String pics;
    /**
     * The underscore name is kept because setPub_date gives the property name pub_date, which is
     * what lets a pub_date key land here; renaming it breaks that mapping.
     */
    private String pub_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getPub_date() {
        return pub_date;
    }

    public void setPub_date(String pub_date) {
        this.pub_date = pub_date;
    }
}
