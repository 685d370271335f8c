/*
 * Turns XML-like response text into lists of model objects by plain string search rather than an
 * XML parser. Each public list method stores its input in the shared data field, counts the
 * opening tags of its record element, and then repeatedly cuts out the text between the first
 * opening and closing tag pair. It hands that inner text to a matching single-record method and
 * drops everything up to and including the closing tag. The single-record method fills a new model
 * object by taking the text between the first occurrence of each child tag and its closing tag.
 */
package com.daldeto.gts.parser;

import com.daldeto.gts.model.AlertPersonDetails;
import com.daldeto.gts.model.CheckPointStatusList;
import com.daldeto.gts.model.CheckPointsList;
import com.daldeto.gts.model.IncidentList;
import com.daldeto.gts.model.LocationDetails;
import com.daldeto.gts.model.ScheduledTourDetails;
import com.daldeto.gts.model.ToursList;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no configuration; the only state is the working buffer below, so one instance can serve
 * every record type, but only for one call at a time.
 */
public class MyParser {

    /**
     * Working buffer that every list method overwrites with its input and then shrinks record by
     * record, so calls on the same instance must not overlap.
     */
    String data;
    public MyParser() {
    }

    /**
     * Returns one CheckPointsList per ResultCheckPointDetails block, in document order; input with
     * no such block yields an empty list.
     */
    public ArrayList<CheckPointsList> getCheckPointsInfo(String xml) {

        ArrayList<CheckPointsList> checkpoints_info_list = new ArrayList<>();
        data = xml;
        // The tag text has no regex metacharacters, so the pattern matches it literally and the
        // count equals the number of opening tags in the input.
        int counter = 0;
        Pattern p = Pattern
                .compile("<ResultCheckPointDetails>");
        Matcher m = p.matcher(data);
        while (m.find()) {
            counter++;
        }

        // The loop runs one more time than there are blocks, and the contains check turns that
        // last pass into a no-op. For
        // "<ResultCheckPointDetails>a</ResultCheckPointDetails><ResultCheckPointDetails>b</ResultCheckPointDetails>"
        // the count is 2: pass one extracts "a" and pass two extracts "b". In pass three the
        // buffer is empty, so nothing is added.
        for (int i = 0; i < (counter + 1); i++) {
            // Both ends are found with indexOf on the current buffer, so the block taken is always
            // the first one left. If a closing tag is missing, the end index is -1 and substring
            // throws StringIndexOutOfBoundsException.
            if (data.contains("<ResultCheckPointDetails>")) {
                checkpoints_info_list.add(getCheckpointsInfosList(data.substring(
                        (data.indexOf("<ResultCheckPointDetails>") + "<ResultCheckPointDetails>"
                                .length()),
                        (data.indexOf("</ResultCheckPointDetails>"))
                )));
                // Cutting the buffer after the closing tag is what moves the next pass on to the
                // following block; without it the same first block would be extracted on every
                // pass.
                data = data.substring((data.indexOf("</ResultCheckPointDetails>") + "</ResultCheckPointDetails>"
                        .length()), data.length());
            }
        }


        return checkpoints_info_list;

    }

    /**
     * Maps one record's inner text to a CheckPointsList. Each value is the raw text between the
     * first matching open and close tags, with whitespace and entity escapes left as they are, and
     * an absent tag makes substring throw.
     */
    public CheckPointsList getCheckpointsInfosList(String xml) {

        CheckPointsList checkpointsinfolist = new CheckPointsList();

        // A start index of indexOf plus tag length skips the opening tag itself. For
        // "<CheckPointID>7</CheckPointID>" the start is 0 + 14 = 14 and the end is 15, giving "7".
        checkpointsinfolist.setCheckPointID(xml.substring((xml.indexOf("<CheckPointID>")
                + "<CheckPointID>".length()), (xml.indexOf("</CheckPointID>"))));
        checkpointsinfolist.setCheckPointCode(xml.substring((xml
                .indexOf("<CheckPointCode>") + "<CheckPointCode>".length()),
                (xml.indexOf("</CheckPointCode>"))));
        checkpointsinfolist.setCheckPointName(xml.substring((xml
                .indexOf("<CheckPointName>") + "<CheckPointName>".length()),
                (xml.indexOf("</CheckPointName>"))));
        checkpointsinfolist
                .setCheckPointDescription(xml.substring((xml
                                .indexOf("<CheckPointDescription>") + "<CheckPointDescription>"
                                .length()),
                        (xml.indexOf("</CheckPointDescription>"))));
        checkpointsinfolist.setLocationID(xml.substring((xml.indexOf("<LocationID>")
                + "<LocationID>".length()), (xml.indexOf("</LocationID>"))));
        // Latitude and longitude stay as strings here; no numeric parsing or range check happens
        // in this method.
        checkpointsinfolist.setLocation_Lat(xml.substring((xml.indexOf("<Latitude>") + "<Latitude>".length()),
                (xml.indexOf("</Latitude>"))));
        checkpointsinfolist.setLocation_Long(xml.substring((xml.indexOf("<Longitude>") + "<Longitude>".length()),
                (xml.indexOf("</Longitude>"))));
        checkpointsinfolist.setQRCode(xml.substring((xml.indexOf("<QRCode>") + "<QRCode>".length()),
                (xml.indexOf("</QRCode>"))));
        checkpointsinfolist.setTravelDistance(xml.substring((xml.indexOf("<TravelDistance>") + "<TravelDistance>".length()),
                (xml.indexOf("</TravelDistance>"))));
        checkpointsinfolist.setTravelTime(xml.substring((xml.indexOf("<TravelTime>") + "<TravelTime>".length()),
                (xml.indexOf("</TravelTime>"))));

        // Status and colour are not read from the record; every parsed checkpoint starts as
        // "false" and "Grey".
        checkpointsinfolist.setStatus("false");
        checkpointsinfolist.setColorCode("Grey");
        return checkpointsinfolist;
    }

    /**
     * Applies the same count, extract and trim loop to ResultLocationDetails blocks, producing one
     * LocationDetails per block in input order.
     */
    public ArrayList<LocationDetails> getLocationDetailsInfo(String xml) {

        ArrayList<LocationDetails> location_details_info_list = new ArrayList<>();
        data = xml;
        int counter = 0;
        Pattern p = Pattern
                .compile("<ResultLocationDetails>");
        Matcher m = p.matcher(data);
        while (m.find()) {
            counter++;
        }

        for (int i = 0; i < (counter + 1); i++) {
            if (data.contains("<ResultLocationDetails>")) {
                location_details_info_list.add(getLocationDetailsInfosList(data.substring(
                        (data.indexOf("<ResultLocationDetails>") + "<ResultLocationDetails>"
                                .length()),
                        (data.indexOf("</ResultLocationDetails>"))
                )));
                data = data.substring((data.indexOf("</ResultLocationDetails>") + "</ResultLocationDetails>"
                        .length()), data.length());
            }
        }


        return location_details_info_list;

    }

    /**
     * Fills a LocationDetails from one block's inner text, taking the first occurrence of each
     * tag.
     */
    public LocationDetails getLocationDetailsInfosList(String xml) {

        LocationDetails locationdetailsinfolist = new LocationDetails();


        locationdetailsinfolist.setLocationID(xml.substring((xml.indexOf("<LocationID>")
                + "<LocationID>".length()), (xml.indexOf("</LocationID>"))));
        locationdetailsinfolist.setLocationName(xml.substring((xml
                .indexOf("<LocationName>") + "<LocationName>".length()),
                (xml.indexOf("</LocationName>"))));
        locationdetailsinfolist.setLocation_Lat(xml.substring((xml.indexOf("<Latitude>") + "<Latitude>".length()),
                (xml.indexOf("</Latitude>"))));
        locationdetailsinfolist.setLocation_Long(xml.substring((xml.indexOf("<Longitude>") + "<Longitude>".length()),
                (xml.indexOf("</Longitude>"))));
        // CheckPoints is stored as its raw inner text. Any markup nested inside it is kept as a
        // string and is not parsed into objects here.
        locationdetailsinfolist.setCheckPoints(xml.substring((xml.indexOf("<CheckPoints>") + "<CheckPoints>".length()),
                (xml.indexOf("</CheckPoints>"))));
        locationdetailsinfolist.setStartLatitude(xml.substring((xml.indexOf("<StartLatitude>") + "<StartLatitude>".length()),
                (xml.indexOf("</StartLatitude>"))));
        locationdetailsinfolist.setStartLongitude(xml.substring((xml.indexOf("<StartLongitude>") + "<StartLongitude>".length()),
                (xml.indexOf("</StartLongitude>"))));
        locationdetailsinfolist.setEndLatitude(xml.substring((xml.indexOf("<EndLatitude>") + "<EndLatitude>".length()),
                (xml.indexOf("</EndLatitude>"))));
        locationdetailsinfolist.setEndLongitude(xml.substring((xml.indexOf("<EndLongitude>") + "<EndLongitude>".length()),
                (xml.indexOf("</EndLongitude>"))));
        // indexOf finds the first "<Status>" in the block, so if a nested element earlier in the
        // block also carried a Status tag, that value would be taken instead.
        locationdetailsinfolist.setStatus(xml.substring((xml.indexOf("<Status>") + "<Status>".length()),
                (xml.indexOf("</Status>"))));


        return locationdetailsinfolist;
    }

    /**
     * Collects ToursList objects from ResultScheduleToursDetails blocks using the shared buffer
     * loop; returns an empty list when none are present.
     */
    public ArrayList<ToursList> getToursListInfo(String xml) {

        ArrayList<ToursList> tour_list = new ArrayList<>();
        data = xml;
        int counter = 0;
        Pattern p = Pattern
                .compile("<ResultScheduleToursDetails>");
        Matcher m = p.matcher(data);
        while (m.find()) {
            counter++;
        }

        for (int i = 0; i < (counter + 1); i++) {
            if (data.contains("<ResultScheduleToursDetails>")) {
                tour_list.add(getToursList(data.substring(
                        (data.indexOf("<ResultScheduleToursDetails>") + "<ResultScheduleToursDetails>"
                                .length()),
                        (data.indexOf("</ResultScheduleToursDetails>"))
                )));
                data = data.substring((data.indexOf("</ResultScheduleToursDetails>") + "</ResultScheduleToursDetails>"
                        .length()), data.length());
            }
        }


        return tour_list;

    }

    /**
     * Builds one ToursList from a tour block. Two separate tags feed two status setters,
     * TourStatus and Status.
     */
    public ToursList getToursList(String xml) {


        ToursList tourlist = new ToursList();

        tourlist.setTourNo(xml.substring((xml.indexOf("<TourNo>") + "<TourNo>".length()),
                (xml.indexOf("</TourNo>"))));
        tourlist.setScheduleID(xml.substring((xml.indexOf("<ScheduleID>") + "<ScheduleID>".length()),
                (xml.indexOf("</ScheduleID>"))));
        tourlist.setTourName(xml.substring((xml.indexOf("<TourName>") + "<TourName>".length()),
                (xml.indexOf("</TourName>"))));
        tourlist.setTourTime(xml.substring((xml.indexOf("<TourTime>") + "<TourTime>".length()),
                (xml.indexOf("</TourTime>"))));
        tourlist.setTourStatusValue(xml.substring((xml.indexOf("<TourStatus>") + "<TourStatus>".length()),
                (xml.indexOf("</TourStatus>"))));
        // The UserID element's text is stored as the user who started the tour.
        tourlist.setTourStartedUserID(xml.substring((xml.indexOf("<UserID>") + "<UserID>".length()),
                (xml.indexOf("</UserID>"))));
        // The Status element goes to setTourStatus, while TourStatus above goes to
        // setTourStatusValue; swapping them would mix up the two fields.
        tourlist.setTourStatus(xml.substring((xml.indexOf("<Status>") + "<Status>".length()),
                (xml.indexOf("</Status>"))));


        return tourlist;
    }

    /**
     * Collects ScheduledTourDetails objects from ResultScheduleDetails blocks, in the order they
     * appear.
     */
    public ArrayList<ScheduledTourDetails> getSchedulesListInfo(String xml) {

        ArrayList<ScheduledTourDetails> schedules_list = new ArrayList<>();
        data = xml;
        int counter = 0;
        Pattern p = Pattern
                .compile("<ResultScheduleDetails>");
        Matcher m = p.matcher(data);
        while (m.find()) {
            counter++;
        }

        for (int i = 0; i < (counter + 1); i++) {
            if (data.contains("<ResultScheduleDetails>")) {
                schedules_list.add(getSchedulesList(data.substring(
                        (data.indexOf("<ResultScheduleDetails>") + "<ResultScheduleDetails>"
                                .length()),
                        (data.indexOf("</ResultScheduleDetails>"))
                )));
                data = data.substring((data.indexOf("</ResultScheduleDetails>") + "</ResultScheduleDetails>"
                        .length()), data.length());
            }
        }


        return schedules_list;

    }

    /**
     * Reads schedule ID, tour count, date and status as plain strings. ToursCount is not converted
     * to a number, so a non-numeric value passes through unchanged.
     */
    public ScheduledTourDetails getSchedulesList(String xml) {


        ScheduledTourDetails scheduleslist = new ScheduledTourDetails();

        scheduleslist.setScheduleID(xml.substring((xml.indexOf("<ScheduleID>") + "<ScheduleID>".length()),
                (xml.indexOf("</ScheduleID>"))));
        scheduleslist.setToursCount(xml.substring((xml.indexOf("<ToursCount>") + "<ToursCount>".length()),
                (xml.indexOf("</ToursCount>"))));
        scheduleslist.setScheduleDate(xml.substring((xml.indexOf("<ScheduleDate>") + "<ScheduleDate>".length()),
                (xml.indexOf("</ScheduleDate>"))));
        scheduleslist.setStatus(xml.substring((xml.indexOf("<Status>") + "<Status>".length()),
                (xml.indexOf("</Status>"))));


        return scheduleslist;
    }

    /**
     * Collects IncidentList objects from ResultIncidentDetails blocks with the same counted
     * extract and trim loop.
     */
    public ArrayList<IncidentList> getIncidentList(String xml) {

        ArrayList<IncidentList> incident_list = new ArrayList<>();
        data = xml;
        int counter = 0;
        Pattern p = Pattern
                .compile("<ResultIncidentDetails>");
        Matcher m = p.matcher(data);
        while (m.find()) {
            counter++;
        }

        for (int i = 0; i < (counter + 1); i++) {
            if (data.contains("<ResultIncidentDetails>")) {
                incident_list.add(getIncidentsList(data.substring(
                        (data.indexOf("<ResultIncidentDetails>") + "<ResultIncidentDetails>"
                                .length()),
                        (data.indexOf("</ResultIncidentDetails>"))
                )));
                data = data.substring((data.indexOf("</ResultIncidentDetails>") + "</ResultIncidentDetails>"
                        .length()), data.length());
            }
        }


        return incident_list;

    }

    /**
     * Builds an IncidentList from one incident block's ID, name and status text.
     */
    public IncidentList getIncidentsList(String xml) {


        IncidentList incidentlist = new IncidentList();

        incidentlist.setIncidentId(xml.substring((xml.indexOf("<IncidentId>") + "<IncidentId>".length()),
                (xml.indexOf("</IncidentId>"))));
        incidentlist.setIncidentName(xml.substring((xml.indexOf("<IncidentName>") + "<IncidentName>".length()),
                (xml.indexOf("</IncidentName>"))));
        // The Status element fills the incident status; the lookup uses the first Status tag in
        // the block.
        incidentlist.setIncidentStatus(xml.substring((xml.indexOf("<Status>") + "<Status>".length()),
                (xml.indexOf("</Status>"))));


        return incidentlist;
    }


    /**
     * Collects AlertPersonDetails objects from ResultAlertPersonDetails blocks; each block is
     * handed to the single-record method below.
     */
    public ArrayList<AlertPersonDetails> getAlertPersonDetailsInfo(String xml) {

        ArrayList<AlertPersonDetails> alertperson_details_info_list = new ArrayList<>();
        data = xml;
        int counter = 0;
        Pattern p = Pattern
                .compile("<ResultAlertPersonDetails>");
        Matcher m = p.matcher(data);
        while (m.find()) {
            counter++;
        }

        for (int i = 0; i < (counter + 1); i++) {
            if (data.contains("<ResultAlertPersonDetails>")) {
                alertperson_details_info_list.add(getAlertPersonDetailsInfosList(data.substring(
                        (data.indexOf("<ResultAlertPersonDetails>") + "<ResultAlertPersonDetails>"
                                .length()),
                        (data.indexOf("</ResultAlertPersonDetails>"))
                )));
                data = data.substring((data.indexOf("</ResultAlertPersonDetails>") + "</ResultAlertPersonDetails>"
                        .length()), data.length());
            }
        }


        return alertperson_details_info_list;

    }

    /**
     * Builds an AlertPersonDetails from one block's name, contact number, email and Skype values,
     * each the text of the first matching tag pair.
     */
    public AlertPersonDetails getAlertPersonDetailsInfosList(String xml) {


        AlertPersonDetails alertpersondetailsinfolist = new AlertPersonDetails();

        alertpersondetailsinfolist.setPersonName(xml.substring((xml.indexOf("<PersonName>") + "<PersonName>".length()),
                (xml.indexOf("</PersonName>"))));
        alertpersondetailsinfolist.setContactNo(xml.substring((xml.indexOf("<ContactNo>") + "<ContactNo>".length()),
                (xml.indexOf("</ContactNo>"))));
        alertpersondetailsinfolist.setEmailID(xml.substring((xml.indexOf("<EmailID>") + "<EmailID>".length()),
                (xml.indexOf("</EmailID>"))));
        alertpersondetailsinfolist.setSkypeID(xml.substring((xml.indexOf("<SkypeID>") + "<SkypeID>".length()),
                (xml.indexOf("</SkypeID>"))));
        alertpersondetailsinfolist.setStatus(xml.substring((xml.indexOf("<SkypeID>") + "<SkypeID>".length()),
                (xml.indexOf("</SkypeID>"))));


        return alertpersondetailsinfolist;
    }

    /**
     * Returns one CheckPointStatusList per ResultBackupTourDetails block, so checkpoint status
     * data is read from blocks under that element name.
     */
    public ArrayList<CheckPointStatusList> getCheckPointsStatusInfo(String xml) {
        ArrayList<CheckPointStatusList> checkpoints_status_info_list = new ArrayList<>();
        data = xml;
        int counter = 0;
        Pattern p = Pattern
                .compile("<ResultBackupTourDetails>");
        Matcher m = p.matcher(data);
        while (m.find()) {
            counter++;
        }

        for (int i = 0; i < (counter + 1); i++) {
            if (data.contains("<ResultBackupTourDetails>")) {
                checkpoints_status_info_list.add(getCheckpointsStatusInfosList(data.substring(
                        (data.indexOf("<ResultBackupTourDetails>") + "<ResultBackupTourDetails>"
                                .length()),
                        (data.indexOf("</ResultBackupTourDetails>"))
                )));
                data = data.substring((data.indexOf("</ResultBackupTourDetails>") + "</ResultBackupTourDetails>"
                        .length()), data.length());
            }
        }


        return checkpoints_status_info_list;


    }

    /**
     * Reads checkpoint ID, checked flag and colour status as strings from one block.
     */
    public CheckPointStatusList getCheckpointsStatusInfosList(String xml) {

        CheckPointStatusList checkpointsstatusinfolist = new CheckPointStatusList();
        checkpointsstatusinfolist.setCheckPointID(xml.substring((xml.indexOf("<CheckPointID>") + "<CheckPointID>".length()),
                (xml.indexOf("</CheckPointID>"))));
        // The Checked value is kept as text, so a caller comparing it to a boolean must parse it.
        checkpointsstatusinfolist.setCheckPointChecked(xml.substring((xml.indexOf("<Checked>") + "<Checked>".length()),
                (xml.indexOf("</Checked>"))));
        checkpointsstatusinfolist.setCheckPointColorStatus(xml.substring((xml.indexOf("<ColorStatus>") + "<ColorStatus>".length()),
                (xml.indexOf("</ColorStatus>"))));

        return checkpointsstatusinfolist;
    }

}
