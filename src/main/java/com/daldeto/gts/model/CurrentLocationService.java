package com.daldeto.gts.model;

/**
 * Holds one location report: who sends it, where and when, and the running tour. Every value is
 * kept as the String that is sent.
 */
public class CurrentLocationService {
    private String str_UserId, str_Username, str_Address, str_Latitude, str_Longitude, str_TourId, str_Time;

    public String getUserId() {
        return str_UserId;
    }

    public void setUserId(String str_UserId) {
        this.str_UserId = str_UserId;
    }

    public String getusername() {
        return str_Username;
    }

    public void setusername(String str_Username) {
        this.str_Username = str_Username;
    }

    public String getAddress() {
        return str_Address;
    }

    public void setAddress(String str_Address) {
        this.str_Address = str_Address;
    }

    public String getLatitude() {
        return str_Latitude;
    }

    public void setLatitude(String str_Latitude) {
        this.str_Latitude = str_Latitude;
    }

    public String getLongitude() {
        return str_Longitude;
    }

    public void setLongitude(String str_Longitude) {
        this.str_Longitude = str_Longitude;
    }

    public String getTourId() {
        return str_TourId;
    }

    public void setTourId(String str_TourId) {
        this.str_TourId = str_TourId;
    }

    public String getTime() {
        return str_Time;
    }

    public void setTime(String str_Time) {
        this.str_Time = str_Time;
    }
}
