/*
 * Carries one tour's details as strings: tour number, schedule ID, name, time, a status value, a
 * status, and a started-by user ID. Every setter stores its argument unchanged and every getter
 * returns it, so unset fields are null and no field is parsed or checked.
 */
package com.daldeto.gts.model;

public class ToursList {

    /**
     * Status value and status are separate fields set independently; nothing here keeps them
     * consistent.
     */
    private String    str_TourNo,
            str_ScheduleID,
            str_TourName,
            str_TourTime,
            str_TourStatusValue,
            str_TourStartedUserID,
            str_TourStatus;

    public String getTourNo() {
        return str_TourNo;
    }

    public void setTourNo(String str_TourNo) {
        this.str_TourNo = str_TourNo;
    }

    public String getScheduleID() {
        return str_ScheduleID;
    }

    public void setScheduleID(String str_ScheduleID) {
        this.str_ScheduleID = str_ScheduleID;
    }

    public String getTourName() {
        return str_TourName;
    }

    public void setTourName(String str_TourName) {
        this.str_TourName = str_TourName;
    }

    public String getTourTime() {
        return str_TourTime;
    }

    public void setTourTime(String str_TourTime) {
        this.str_TourTime = str_TourTime;
    }

    public String getTourStatusValue() {
        return str_TourStatusValue;
    }

    public void setTourStatusValue(String str_TourStatusValue) {
        this.str_TourStatusValue = str_TourStatusValue;
    }

    public String getTourStartedUserID() {
        return str_TourStartedUserID;
    }

    public void setTourStartedUserID(String str_TourStartedUserID) {
        this.str_TourStartedUserID = str_TourStartedUserID;
    }

    public String getTourStatus() {
        return str_TourStatus;
    }

    public void setTourStatus(String str_TourStatus) {
        this.str_TourStatus = str_TourStatus;
    }
}
