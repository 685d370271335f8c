/*
 * Holds one schedule entry: its ID, tour count and status as strings, and a schedule date that is
 * broken into parts when set. setScheduleDate keeps only the text before "T", stores that as the
 * date, then splits it on "-" into year, month and day, turning the month number into an English
 * name through getMonthName. getDate, getMonthWords and getYear read those parts, so they return
 * null until setScheduleDate has run.
 */
package com.daldeto.gts.model;

public class ScheduledTourDetails {

    private String    str_ScheduleID, str_ToursCount, str_ScheduleDate;
     private String    str_Daily;
     private String  str_Status;
    /**
     * Filled only by setScheduleDate; the day keeps any leading zero, so "05" stays "05".
     */
    String str_date_inNumber;
    String  str_month_name;
    String str_year;


    public String getScheduleID() {
        return str_ScheduleID;
    }

    public void setScheduleID(String str_ScheduleID) {
        this.str_ScheduleID = str_ScheduleID;
    }

    public String getToursCount() {
        return str_ToursCount;
    }

    public void setToursCount(String str_ToursCount) {
        this.str_ToursCount = str_ToursCount;
    }

    public String getScheduleDate() {
        return str_ScheduleDate;
    }

    /**
     * Input without "T" is kept whole. Null throws NullPointerException; text with fewer than two
     * "-" throws ArrayIndexOutOfBoundsException, but only after str_ScheduleDate, and possibly
     * str_year, have already been overwritten.
     */
    public void setScheduleDate(String str_ScheduleDate) {

        String str_complete_date=str_ScheduleDate;
        // Keep only the date part before the "T" time separator
        String[] words = str_complete_date.split("T");
        str_complete_date=words[0];
        this.str_ScheduleDate=str_complete_date;

        // Date part is year-month-day
        String[] words_date = str_complete_date.split("-");

        str_year=words_date[0];
        // getMonthName also writes str_month_name itself, so this assignment repeats what the call
        // already stored.
        str_month_name=getMonthName(words_date[1]);
        str_date_inNumber=words_date[2];

    }

    public String getDate(){
        return str_date_inNumber;
    }

    public String getMonthWords(){
        return str_month_name;
    }
    public String getYear(){
        return str_year;
    }

    public String getStatus() {
        return str_Status;
    }

    public void setStatus(String str_Status) {
        this.str_Status = str_Status;
    }


    /**
     * Accepts "1" to "12" and zero-padded "01" to "09"; anything else, such as "13" or " 4", gives
     * "Invalid". Because it overwrites str_month_name, calling it directly also changes what
     * getMonthWords returns.
     */
    public String getMonthName(String str_monthIndex) {

        switch (str_monthIndex) {
            case "1":
                str_month_name = "January";
                break;

            case "2":
                str_month_name = "February";
                break;

            case "3":
                str_month_name = "March";
                break;

            case "4":
                str_month_name = "April";
                break;

            case "5":
                str_month_name = "May";
                break;

            case "6":
                str_month_name = "June";
                break;

            case "7":
                str_month_name = "July";
                break;

            case "8":
                str_month_name = "August";
                break;

            case "9":
                str_month_name = "September";
                break;

            case "10":
                str_month_name = "October";
                break;

            case "11":
                str_month_name = "November";
                break;

            case "12":
                str_month_name = "December";
                break;

            case "01":
                str_month_name = "January";
                break;

            case "02":
                str_month_name = "February";
                break;

            case "03":
                str_month_name = "March";
                break;

            case "04":
                str_month_name = "April";
                break;

            case "05":
                str_month_name = "May";
                break;

            case "06":
                str_month_name = "June";
                break;

            case "07":
                str_month_name = "July";
                break;

            case "08":
                str_month_name = "August";
                break;

            case "09":
                str_month_name = "September";
                break;

            default:  str_month_name = "Invalid";
                break;
        }


        return str_month_name;
    }



}
