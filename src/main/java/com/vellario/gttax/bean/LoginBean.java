package com.vellario.gttax.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Account of the password registration, parsed by fastjson from the "account" JSON and kept
 * through LoginDao. The server's user id lives in column "server_userid"; the table's own key is
 * a generated integer.
 */
@DatabaseTable
public class LoginBean {

    @DatabaseField(generatedId = true)
    private Integer localId;
    @DatabaseField(columnName = "server_userid")
    private String id;
    @DatabaseField
    private String mobilePhone;
    @DatabaseField
    private String token;
    /**
     * 1 marks an account that was just registered.
     */
    @DatabaseField
    private int isNewest;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIsNewest(int isNewest) {
        this.isNewest = isNewest;
    }
}
