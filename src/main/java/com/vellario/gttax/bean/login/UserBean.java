/*
 * Holds one taxpayer record for the phone's account: string fields that mirror the server keys
 * plus one boolean used only by the selection list, all behind plain accessors with no checks.
 */
package com.vellario.gttax.bean.login;

/**
 * A taxpayer of the logged-in phone, parsed by fastjson from "myUserDetails". checked is the
 * local selection state of the choose-user list.
 */
public class UserBean {

    /**
     * The id is a String, so comparing two users' ids must use equals rather than ==.
     */
    private String id;
    private String name;
    private String telephone;
    private String profession;
    private String orgName;
    private String idNumber;
    private String taxRegCode;
    private String sexName;
    /**
     * Defaults to false, so every newly created or parsed user starts unselected unless the data
     * sets it; nothing here stops several users being checked at once.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getTaxRegCode() {
        return taxRegCode;
    }

    public void setTaxRegCode(String taxRegCode) {
        this.taxRegCode = taxRegCode;
    }

    public String getSexName() {
        return sexName;
    }

    public void setSexName(String sexName) {
        this.sexName = sexName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
