/*
 * Carries one attendance record: user ID, username, shift time and type, and a latitude, longitude
 * and address. Every value, coordinates included, is stored and returned as the string it was
 * given, with no parsing or checking.
 */
package com.daldeto.gts.model;

public class GuardAttendance {

    private String str_UserID;
    private String str_ShiftTime;
    private String str_ShiftType;
    private String str_Username;
    /**
     * Coordinates are kept as text, unlike the parsed doubles in CheckPointsList, so an empty or
     * malformed value is accepted here without error.
     */
    private String str_Lat;
    private String str_Long;
    private String str_Address;

    public String getUserID() {
        return str_UserID;
    }

    public void setUserID(String str_UserID) {
        this.str_UserID = str_UserID;
    }

    public String getShiftTime() {
        return str_ShiftTime;
    }

    public void setShiftTime(String str_ShiftTime) {
        this.str_ShiftTime = str_ShiftTime;
    }

    public String getShiftType() {
        return str_ShiftType;
    }

    public void setShiftType(String str_ShiftType) {
        this.str_ShiftType = str_ShiftType;
    }

    public String getUsername() {
        return str_Username;
    }

    public void setUsername(String str_Username) {
        this.str_Username = str_Username;
    }

    public String getLat() {
        return str_Lat;
    }

    public void setLat(String str_Lat) {
        this.str_Lat = str_Lat;
    }

    public String getLong() {
        return str_Long;
    }

    public void setLong(String str_Long) {
        this.str_Long = str_Long;
    }

    public String getAddress() {
        return str_Address;
    }

    public void setAddress(String str_Address) {
        this.str_Address = str_Address;
    }
}
