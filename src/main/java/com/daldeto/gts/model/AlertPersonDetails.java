/*
 * Mutable holder for one contact's name, phone number, email, Skype ID and status, all kept as
 * strings with plain getters and setters. Nothing is validated or parsed, so each field stays null
 * until its setter is called.
 */
package com.daldeto.gts.model;

public class AlertPersonDetails {

    private String str_PersonName;
    private String str_ContactNo;
    private String str_EmailID;
    private String str_SkypeID;
    /**
     * Status is free text; no set of allowed values is enforced here.
     */
    private String str_Status;

    public String getPersonName() {
        return str_PersonName;
    }

    public void setPersonName(String str_PersonName) {
        this.str_PersonName = str_PersonName;
    }

    public String getContactNo() {
        return str_ContactNo;
    }

    public void setContactNo(String str_ContactNo) {
        this.str_ContactNo = str_ContactNo;
    }

    public String getEmailID() {
        return str_EmailID;
    }

    public void setEmailID(String str_EmailID) {
        this.str_EmailID = str_EmailID;
    }

    public String getSkypeID() {
        return str_SkypeID;
    }

    public void setSkypeID(String str_SkypeID) {
        this.str_SkypeID = str_SkypeID;
    }

    public String getStatus() {
        return str_Status;
    }

    public void setStatus(String str_Status) {
        this.str_Status = str_Status;
    }
}
