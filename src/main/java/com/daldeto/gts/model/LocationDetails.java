/*
 * Describes one location: ID, name, a checkpoint string, status, and three coordinate pairs for a
 * main point, a start point and an end point. All six coordinate setters take strings and parse
 * them with Double.parseDouble, so each getter returns a double that stays 0.0 until its setter
 * succeeds. A null or non-numeric input throws from the setter and leaves the earlier value in
 * place.
 */
package com.daldeto.gts.model;

public class LocationDetails {

    /**
     * str_CheckPoints is a single string, not a list; any count or list encoding is left to the
     * caller.
     */
    private String str_LocationID,
            str_LocationName,
            str_CheckPoints, str_Status;
    private double double_Latitude, double_Longitude,
            double_StartLatitude, double_StartLongitude,
            double_EndLatitude, double_EndLongitude;

    public String getLocationID() {
        return str_LocationID;
    }

    public void setLocationID(String str_LocationID) {
        this.str_LocationID = str_LocationID;
    }

    public String getLocationName() {
        return str_LocationName;
    }

    public void setLocationName(String str_LocationName) {
        this.str_LocationName = str_LocationName;
    }

    public double getLocation_Lat() {
        return double_Latitude;
    }

    /**
     * For example "12.97" is stored as 12.97; "" throws NumberFormatException.
     */
    public void setLocation_Lat(String geo_lat) {
        this.double_Latitude = Double.parseDouble(geo_lat);
    }

    public double getLocation_Long() {
        return double_Longitude;

    }

    public void setLocation_Long(String geo_long) {
        this.double_Longitude = Double.parseDouble(geo_long);
    }

    public String getCheckPoints() {
        return str_CheckPoints;
    }

    public void setCheckPoints(String str_CheckPoints) {
        this.str_CheckPoints = str_CheckPoints;
    }

    public double getStartLatitude() {
        return double_StartLatitude;
    }

    /**
     * Start and end pairs follow the same parse and failure rules as the main pair.
     */
    public void setStartLatitude(String geo_lat) {
        this.double_StartLatitude = Double.parseDouble(geo_lat);
    }

    public double getStartLongitude() {
        return double_StartLongitude;
    }

    public void setStartLongitude(String geo_long) {
        this.double_StartLongitude = Double.parseDouble(geo_long);
    }

    public double getEndLatitude() {
        return double_EndLatitude;
    }

    public void setEndLatitude(String geo_lat) {
        this.double_EndLatitude = Double.parseDouble(geo_lat);
    }

    public double getEndLongitude() {
        return double_EndLongitude;
    }

    public void setEndLongitude(String geo_long) {
        this.double_EndLongitude = Double.parseDouble(geo_long);
    }

    public String getStatus() {
        return str_Status;
    }

    public void setStatus(String str_Status) {
        this.str_Status = str_Status;
    }
}
