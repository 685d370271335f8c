/*
 * Holds, as strings, one checkpoint's ID together with its checked value and color status. The
 * setters store values exactly as given, so callers must interpret the checked and color text
 * themselves.
 */
package com.daldeto.gts.model;

public class CheckPointStatusList {

    /**
     * Checked and color status are strings, not boolean or color types; unset fields are null.
     */
    private String    str_CheckPointID,
    str_CheckPointChecked,str_CheckPointColorStatus;

    public String getCheckPointID() {
        return str_CheckPointID;
    }

    public void setCheckPointID(String str_CheckPointID) {
        this.str_CheckPointID = str_CheckPointID;
    }

    public String getCheckPointChecked() {
        return str_CheckPointChecked;
    }

    public void setCheckPointChecked(String str_CheckPointChecked) {
        this.str_CheckPointChecked = str_CheckPointChecked;
    }

    public String getCheckPointColorStatus() {
        return str_CheckPointColorStatus;
    }

    public void setCheckPointColorStatus(String str_CheckPointColorStatus) {
        this.str_CheckPointColorStatus = str_CheckPointColorStatus;
    }
}
