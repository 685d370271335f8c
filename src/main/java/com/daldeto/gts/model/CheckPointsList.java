/*
 * Describes one checkpoint: ID, code, name, description, location ID, QR code, travel distance and
 * time, status and color code stored as text, plus a latitude and longitude stored as doubles. The
 * coordinate setters take strings and parse them when called, so a bad coordinate fails while the
 * object is being filled rather than when it is read. Every other field is stored and returned
 * unchanged.
 */
package com.daldeto.gts.model;

public class CheckPointsList {

    private String    str_CheckPointID,
            str_CheckPointCode,
            str_CheckPointName,
            str_CheckPointDescription,
            str_LocationID,
            str_QRCode,
            str_TravelDistance,
            str_TravelTime,
            str_Status,str_ColorCode;


    public String getCheckPointID() {
        return str_CheckPointID;
    }

    public void setCheckPointID(String str_CheckPointID) {
        this.str_CheckPointID = str_CheckPointID;
    }

    public String getCheckPointCode() {
        return str_CheckPointCode;
    }

    public void setCheckPointCode(String str_CheckPointCode) {
        this.str_CheckPointCode = str_CheckPointCode;
    }

    public String getCheckPointName() {
        return str_CheckPointName;
    }

    public void setCheckPointName(String str_CheckPointName) {
        this.str_CheckPointName = str_CheckPointName;
    }

    public String getCheckPointDescription() {
        return str_CheckPointDescription;
    }

    public void setCheckPointDescription(String str_CheckPointDescription) {
        this.str_CheckPointDescription = str_CheckPointDescription;
    }

    public String getLocationID() {
        return str_LocationID;
    }

    public void setLocationID(String str_LocationID) {
        this.str_LocationID = str_LocationID;
    }

    /**
     * Stays 0.0 until setLocation_Lat succeeds, so an unset checkpoint reads as latitude zero
     * rather than null.
     */
    private double geo_Location_lat;

    public double getLocation_Lat() {
        return geo_Location_lat;
    }
    /**
     * Double.parseDouble throws NullPointerException for null and NumberFormatException for text
     * such as "" or "12,5"; on either failure the field keeps its previous value.
     */
    public void setLocation_Lat(String geo_lat) {
        this.geo_Location_lat =Double.parseDouble(geo_lat);
    }

    private double geo_Location_long;

    public double getLocation_Long() {
        return geo_Location_long;
    }
    /**
     * Same parsing and failure rules as setLocation_Lat; for example "77.59" is stored as 77.59.
     */
    public void setLocation_Long(String geo_long) {
        this.geo_Location_long= Double.parseDouble(geo_long);
    }

    public String getQRCode() {
        return str_QRCode;
    }

    public void setQRCode(String str_QRCode) {
        this.str_QRCode = str_QRCode;
    }

    /**
     * Travel distance and time are kept as raw strings, so no unit or numeric check happens here.
     */
    public String getTravelDistance() {
        return str_TravelDistance;
    }

    public void setTravelDistance(String str_TravelDistance) {
        this.str_TravelDistance = str_TravelDistance;
    }

    public String getTravelTime() {
        return str_TravelTime;
    }

    public void setTravelTime(String str_TravelTime) {
        this.str_TravelTime = str_TravelTime;
    }

    public String getStatus() {
        return str_Status;
    }

    public void setStatus(String str_Status) {
        this.str_Status = str_Status;
    }

    public String getColorCode() {
        return str_ColorCode;
    }

    public void setColorCode(String str_ColorCode) {
        this.str_ColorCode = str_ColorCode;
    }
}
