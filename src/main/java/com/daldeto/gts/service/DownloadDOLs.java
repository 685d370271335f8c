/*
 * Wraps each operation of a single SOAP web service in a method that builds a request from named
 * properties, sends it through one shared ksoap2 envelope and transport, then searches the raw
 * response text for markers and cuts values out between tags. The constructor reads the server
 * address from the "gts" preferences and derives the endpoint and every SOAP action, so nothing
 * can be sent before it has run. String-returning methods give back the response's Status or Error
 * text, a fixed word, or an exception's text. List-returning methods give back a list built by
 * MyParser, or null. Several calls also commit response fields into the same preferences, and
 * every call overwrites the shared request, result and value fields.
 */
package com.daldeto.gts.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldeto.gts.model.AlertPersonDetails;
import com.daldeto.gts.model.CheckPointStatusList;
import com.daldeto.gts.model.CheckPointsList;
import com.daldeto.gts.model.CurrentLocationService;
import com.daldeto.gts.model.GuardAttendance;
import com.daldeto.gts.model.IncidentList;
import com.daldeto.gts.model.LocationDetails;
import com.daldeto.gts.model.ScheduledTourDetails;
import com.daldeto.gts.model.ToursList;
import com.daldeto.gts.parser.MyParser;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownloadDOLs {
    /**
     * Preferences file "gts", opened once in the constructor; it supplies the server address and
     * receives the user, tour, shift and interval values that the calls below store.
     */
    SharedPreferences gts_prefs;
    /**
     * One editor kept for the life of the object; every store goes through it and is committed
     * straight away rather than batched.
     */
    SharedPreferences.Editor gts_editor;
    Context ctx;
    /**
     * Base address ending in a slash; it is the XML namespace of every request and the prefix of
     * every SOAP action.
     */
    private String NAMESPACE;
    /**
     * Service description address handed to the transport; it has the same path as NAMESPACE but
     * ends in ?wsdl instead of a slash.
     */
    private String URL;
    /**
     * Rebuilt at the start of every call, so it only ever holds the operation most recently sent.
     */
    private SoapObject request;
    /**
     * One envelope reused by all calls; each call swaps in its own request with
     * setOutputSoapObject just before sending.
     */
    private SoapSerializationEnvelope envelope;
    private HttpTransportSE transport;
    /**
     * Parser that turns a whole response string into model lists for the list-returning calls; it
     * is given the raw text, not a parsed SOAP object.
     */
    private MyParser readXMLFile;
    /**
     * Raw response text of the latest call, copied from the transport's dump; all markers and tags
     * are found in it by plain substring search.
     */
    private String result;
    /**
     * value is shared by every String-returning call. When none of a call's branches assigns it,
     * that call returns whatever the previous call left here.
     */
    String str_ip, str_port, str_service_name,value;

    /**
     * Full action strings, one per operation, set in the constructor as NAMESPACE followed by the
     * operation name. The numbers do not follow the order of the names below, so match them by the
     * constructor's assignments.
     */
    private String SOAP_ACTION1, SOAP_ACTION2, SOAP_ACTION3, SOAP_ACTION4, SOAP_ACTION5, SOAP_ACTION6, SOAP_ACTION7, SOAP_ACTION8,
            SOAP_ACTION9, SOAP_ACTION10, SOAP_ACTION11, SOAP_ACTION12, SOAP_ACTION13, SOAP_ACTION14, SOAP_ACTION15, SOAP_ACTION16,
            SOAP_ACTION17, SOAP_ACTION18, SOAP_ACTION19, SOAP_ACTION20, SOAP_ACTION21, SOAP_ACTION22, SOAP_ACTION23;
    /**
     * Operation names on the service; each is used both as the request element name and as the
     * tail of its SOAP action, so both must match the server exactly.
     */
    private String METHOD_GET_USER_LOGIN_CHECK = "UserLoginCheck";
    private String METHOD_GET_CHECKPOINTS = "GetCheckPointDetails";
    private String METHOD_GET_LOCATION_DETAILS = "GetLocationDetails";
    private String METHOD_GET_SERVICE_TIME_INTERVAL = "GetAppTimeInterval";
    private String METHOD_UPDATE_TOUR_START = "TourStart";
    private String METHOD_UPDATE_SCHTOUR_START = "ScheduleTourStart";
    private String METHOD_UPDATE_TOUR_END = "TourEnd";
    private String METHOD_UPDATE_TOUR_LOG = "TourLog";
    private String METHOD_UPDATE_REACHED = "TourStatusCheckPointUpdate";
    private String METHOD_UPDATE_QR_CODE = "TourStatusQRScanUpdate";
    private String METHOD_GET_SCH_TOUR_DETAILS = "GetScheduleTourDetails";
    private String METHOD_GET_SCH_DETAILS = "GetScheduleDetails";
    private String METHOD_GET_INCIDENTS = "GetIncidents";
    private String METHOD_UPDATE_INCIDENT = "IncidentTour";
    private String METHOD_UPDATE_PASSWORD = "ChangePassword";
    private String METHOD_GET_ALERT_PERSON_DETAILS = "GetAlertPerson";
    private String METHOD_GET_PASSWORD_HELP = "GetPassword";
    private String METHOD_CALL_SOS_ALERT = "GetSOSAlert";
    private String METHOD_BACKUP_TOUR_DETAILS = "GetBackupTourDetails";
    private String METHOD_GET_LAST_TOUR_DETAILS = "GetLastTourDetails";
    private String METHOD_UPDATE_USERSHIFT_START = "UserShiftStart";
    private String METHOD_UPDATE_USERSHIFT_END = "UserShiftEnd";
    private String METHOD_UPDATE_USER_LOCATION = "UserLocationUpdate";

    private String id;
    String str_username, str_password;

    /**
     * Reads server_ip and server_port with fallbacks when the keys are absent. Changing those
     * preferences only affects objects built afterwards, because the addresses are fixed here.
     */
    public DownloadDOLs(Context context) {
        ctx = context;
        gts_prefs = ctx.getSharedPreferences("gts", Context.MODE_PRIVATE);
        gts_editor = gts_prefs.edit();
        // The server's address and port are settings, so that a run can point them at another host.
        str_ip = gts_prefs.getString("server_ip", "203.0.113.10");
        str_port = gts_prefs.getString("server_port", "88");
        str_service_name = "GTS";
        NAMESPACE = "http://" + str_ip + ":" + str_port + "/" + str_service_name + "/GTS_Services/TourDetails.asmx/";
        URL = "http://" + str_ip + ":" + str_port + "/" + str_service_name + "/GTS_Services/TourDetails.asmx?wsdl";
        // Example: SOAP_ACTION1 is NAMESPACE plus UserLoginCheck, giving an action that ends in
        // /TourDetails.asmx/UserLoginCheck; every other action is built the same way.
        SOAP_ACTION1 = NAMESPACE + METHOD_GET_USER_LOGIN_CHECK;
        SOAP_ACTION2 = NAMESPACE + METHOD_GET_CHECKPOINTS;
        SOAP_ACTION3 = NAMESPACE + METHOD_UPDATE_TOUR_LOG;
        SOAP_ACTION4 = NAMESPACE + METHOD_UPDATE_TOUR_START;
        SOAP_ACTION5 = NAMESPACE + METHOD_UPDATE_REACHED;
        SOAP_ACTION6 = NAMESPACE + METHOD_UPDATE_QR_CODE;
        SOAP_ACTION7 = NAMESPACE + METHOD_GET_SERVICE_TIME_INTERVAL;
        SOAP_ACTION8 = NAMESPACE + METHOD_GET_LOCATION_DETAILS;
        SOAP_ACTION9 = NAMESPACE + METHOD_UPDATE_TOUR_END;
        SOAP_ACTION10 = NAMESPACE + METHOD_GET_SCH_TOUR_DETAILS;
        SOAP_ACTION11 = NAMESPACE + METHOD_GET_SCH_DETAILS;
        SOAP_ACTION12 = NAMESPACE + METHOD_GET_INCIDENTS;
        SOAP_ACTION13 = NAMESPACE + METHOD_UPDATE_INCIDENT;
        SOAP_ACTION14 = NAMESPACE + METHOD_UPDATE_PASSWORD;
        SOAP_ACTION15 = NAMESPACE + METHOD_GET_ALERT_PERSON_DETAILS;
        SOAP_ACTION16 = NAMESPACE + METHOD_GET_PASSWORD_HELP;
        SOAP_ACTION17 = NAMESPACE + METHOD_CALL_SOS_ALERT;
        SOAP_ACTION18 = NAMESPACE + METHOD_UPDATE_SCHTOUR_START;
        SOAP_ACTION19 = NAMESPACE + METHOD_BACKUP_TOUR_DETAILS;
        SOAP_ACTION20 = NAMESPACE + METHOD_GET_LAST_TOUR_DETAILS;
        SOAP_ACTION21 = NAMESPACE + METHOD_UPDATE_USERSHIFT_START;
        SOAP_ACTION22 = NAMESPACE + METHOD_UPDATE_USERSHIFT_END;
        SOAP_ACTION23 = NAMESPACE + METHOD_UPDATE_USER_LOCATION;
        readXMLFile = new MyParser();
        // SOAP 1.1 envelope; dotNet is set so ksoap2 writes the request body the way ASP.NET .asmx
        // services expect to read it.
        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        transport = new HttpTransportSE(URL);
        // debug must stay on. Every method reads transport.responseDump, and ksoap2 only keeps
        // that raw response text when debug is enabled.
        transport.debug = true;
    }
    /////////// User Login Check /////////
    public String checkLogin(String uname, String pwd) {
        // Sends username and Password. The result is the Error text, "username invalid" on a SOAP
        // fault, the Status text when the response carries UserName, "Invalid Credentials" when
        // that Status is not Success, or an exception's text. On Success the user's profile and
        // shift fields are stored.
        request = new SoapObject(NAMESPACE, METHOD_GET_USER_LOGIN_CHECK);
        try {
            request.addProperty("username", uname);
            request.addProperty("Password", pwd);
            envelope.setOutputSoapObject(request);
            // The call blocks until the server replies or the connection fails. Failures arrive as
            // exceptions and end in the catch below, and Android throws if this network use runs
            // on the main thread.
            transport.call(SOAP_ACTION1, envelope); // we call the webservice
            result = transport.responseDump;
            // The checks run in order: any occurrence of "Error" wins over "faultstring", which
            // wins over the success marker. If "Error" appears without an <Error> element,
            // substring gets -1 as its end, throws, and the catch returns the exception text.
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0) {
                value = "username invalid";
            }
            else if(result.indexOf("UserName") >= 0){

                // Text is cut between tags. For example, if <Status> starts at 40, the value
                // starts at 48 (40 plus its 8 characters) and runs to where </Status> starts; if
                // that is 55, the result is Success.
                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                if(value.equalsIgnoreCase("Success")){
                    // All eleven fields are cut out before anything is stored. A missing tag
                    // therefore throws before the preferences change. Status is read a second time
                    // here, and this second copy is the one stored.
                    String str_UserID = result.substring(result.indexOf("<UserID>") + "<UserID>".length(), result.indexOf("</UserID>"));
                    String str_FullName = result.substring(result.indexOf("<FullName>") + "<FullName>".length(), result.indexOf("</FullName>"));
                    String str_UserName = result.substring(result.indexOf("<UserName>") + "<UserName>".length(), result.indexOf("</UserName>"));
                    String str_UserEmailID = result.substring(result.indexOf("<UserEmailID>") + "<UserEmailID>".length(), result.indexOf("</UserEmailID>"));
                    String str_RoleID = result.substring(result.indexOf("<RoleID>") + "<RoleID>".length(), result.indexOf("</RoleID>"));
                    String str_LocationID = result.substring(result.indexOf("<LocationID>") + "<LocationID>".length(), result.indexOf("</LocationID>"));
                    String str_ContactNo = result.substring(result.indexOf("<ContactNo>") + "<ContactNo>".length(), result.indexOf("</ContactNo>"));
                    String str_ICNo = result.substring(result.indexOf("<ICNo>") + "<ICNo>".length(), result.indexOf("</ICNo>"));
                    String str_ShiftStatus = result.substring(result.indexOf("<ShiftStatus>") + "<ShiftStatus>".length(), result.indexOf("</ShiftStatus>"));
                    String str_ShiftID = result.substring(result.indexOf("<ShiftID>") + "<ShiftID>".length(), result.indexOf("</ShiftID>"));
                    String str_Status = result.substring(result.indexOf("<Status>") + "<Status>".length(), result.indexOf("</Status>"));
                    // Each put is committed on its own and written synchronously. shiftstatus and
                    // shiftid are also rewritten later by the shift start and end calls.
                    gts_editor.putString("userid", str_UserID).commit();
                    gts_editor.putString("fullname", str_FullName).commit();
                    gts_editor.putString("username", str_UserName).commit();
                    gts_editor.putString("useremailid", str_UserEmailID).commit();
                    gts_editor.putString("roleid", str_RoleID).commit();
                    gts_editor.putString("locationid", str_LocationID).commit();
                    gts_editor.putString("contactno", str_ContactNo).commit();
                    gts_editor.putString("icno", str_ICNo).commit();
                    gts_editor.putString("shiftstatus", str_ShiftStatus).commit();
                    gts_editor.putString("shiftid", str_ShiftID).commit();
                    gts_editor.putString("status", str_Status).commit();
                }
                else {
                    // Reached only when UserName is present but Status differs from Success,
                    // ignoring case.
                    value="Invalid Credentials";
                }
            }
        } catch (Exception e) {
            // Prints the exception and returns its text, so the caller gets a message such as a
            // connection failure instead of a status word.
            System.out.println("" + e.toString());
            value = e.toString();
        }
        return value;
    }

    /**
     * Fetches the checkpoints of one location. It returns null when the response mentions Error,
     * when the call throws, or when ResultCheckPointDetails is absent, and the parsed list
     * otherwise. Unlike most list calls, it does not test Status before parsing.
     */
    public ArrayList<CheckPointsList> getCheckPointDetails(String str_locationid) {
        ArrayList<CheckPointsList> checkpointsinfolist = null;
        request = new SoapObject(NAMESPACE, METHOD_GET_CHECKPOINTS);
        try {
            request.addProperty("locationid", str_locationid);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION2, envelope); // we call the webservice
            result = transport.responseDump;
            // Any text containing "Error" counts as failure, so no parsing is tried.
            if (result.indexOf("Error") >= 0) {
                checkpointsinfolist = null;
            } else {
                if (result.indexOf("ResultCheckPointDetails") >= 0) {
                    // The whole response goes to the parser, which builds the list itself.
                    checkpointsinfolist = readXMLFile.getCheckPointsInfo(result);
                }
            }
        } catch (Exception e) {
            checkpointsinfolist = null;
        }
        return checkpointsinfolist;
    }

    //////////// Get Location Details ////////////
    public ArrayList<LocationDetails> getLocationDetails(String str_userid) {
        // Returns the parsed list only when ResultLocationDetails appears after the first
        // character of the response and Status is Success. Error, faultstring, other Status values
        // and exceptions all give null.
        ArrayList<LocationDetails> locationdetails = null;
        request = new SoapObject(NAMESPACE, METHOD_GET_LOCATION_DETAILS);
        try {
            request.addProperty("userid", str_userid);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION8, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                locationdetails = null;
            }else if(result.indexOf("faultstring") >= 0){
                locationdetails = null;
            }else if (result.indexOf("ResultLocationDetails") > 0) {
                // Status is cut out first, and the list is only parsed when it reads Success.
                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                if (value.equalsIgnoreCase("Success")) {
                    locationdetails = readXMLFile.getLocationDetailsInfo(result);
                } else {
                    // Only the shared value field changes here; the method still returns null,
                    // because locationdetails was never assigned.
                    value = "No Data";
                }
            }
        } catch (Exception e) {
            locationdetails = null;
        }
        return locationdetails;
    }

    /////////// Get Service Time Interval /////////
    public String getServiceTimeInterval() {
        // Takes no arguments. On Success it stores TimeInterval as an int under gts_timeinterval
        // and returns the Status text. A non-numeric TimeInterval makes parseInt throw, so nothing
        // is stored and the exception text is returned.
        request = new SoapObject(NAMESPACE, METHOD_GET_SERVICE_TIME_INTERVAL);
        try {
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION7, envelope); // we call the webservice
            result = transport.responseDump;
            // If none of Error, faultstring or ResultAppTimeInterval appears, value keeps what the
            // previous call set.
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0) {
                value = "username invalid";
            }else if(result.indexOf("ResultAppTimeInterval") >= 0){

                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                if(value.equalsIgnoreCase("Success")){
                    String str_TimeInterval = result.substring(result.indexOf("<TimeInterval>") + "<TimeInterval>".length(), result.indexOf("</TimeInterval>"));
                    // Stored as an int, not a string, so readers must use getInt for this key.
                    gts_editor.putInt("gts_timeinterval", Integer.parseInt(str_TimeInterval)).commit();
                }
                else {
                    value="Invalid Credentials";
                }
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    ////////// Update Tour Start ////////////
    public String updateTourStart(String str_userid, String str_locid, String str_username) {
        // Starts an unscheduled tour for a user and location. On Success it stores the new tour id
        // and start coordinates and returns the Status text. Otherwise it returns the Error text,
        // "invalid", "Invalid Credentials" or an exception's text.
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_TOUR_START);
        try {
            request.addProperty("puserid", str_userid);
            request.addProperty("plocationid", str_locid);
            request.addProperty("username", str_username);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION4, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if(result.indexOf("TourID") >= 0){

                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                if(value.equalsIgnoreCase("Success")){
                    String str_TourID = result.substring(result.indexOf("<TourID>") + "<TourID>".length(), result.indexOf("</TourID>"));
                    String str_StartDate = result.substring(result.indexOf("<StartDate>") + "<StartDate>".length(), result.indexOf("</StartDate>"));
                    String str_EndDate = result.substring(result.indexOf("<EndDate>") + "<EndDate>".length(), result.indexOf("</EndDate>"));
                    String str_StartLat = result.substring(result.indexOf("<StartLatitude>") + "<StartLatitude>".length(), result.indexOf("</StartLatitude>"));
                    String str_StartLong = result.substring(result.indexOf("<StartLongitude>") + "<StartLongitude>".length(), result.indexOf("</StartLongitude>"));
                    String str_EndLat = result.substring(result.indexOf("<EndLatitude>") + "<EndLatitude>".length(), result.indexOf("</EndLatitude>"));
                    String str_EndLong = result.substring(result.indexOf("<EndLongitude>") + "<EndLongitude>".length(), result.indexOf("</EndLongitude>"));
                    String str_UserID = result.substring(result.indexOf("<UserID>") + "<UserID>".length(), result.indexOf("</UserID>"));
                    String str_Status = result.substring(result.indexOf("<Status>") + "<Status>".length(), result.indexOf("</Status>"));
                    // Only tourid, startlat and startlong are written. All substrings run first,
                    // so a missing tag leaves these keys as they were.
                    gts_editor.putString("tourid", str_TourID).commit();
                    gts_editor.putString("startlat", str_StartLat).commit();
                    gts_editor.putString("startlong", str_StartLong).commit();
                }
                else {
                    value="Invalid Credentials";
                }
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    ////////// Update Scheduled Tour Start ////////////
    public String updateSCHTourStart(String str_userid, String str_locid, String schID, String tourNo, String str_username) {
        // Same flow as updateTourStart, but it also sends a schedule id and tour number and calls
        // ScheduleTourStart. It writes the same tourid, startlat and startlong keys, so whichever
        // start call ran last decides them.
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_SCHTOUR_START);
        try {
            request.addProperty("puserid", str_userid);
            request.addProperty("plocationid", str_locid);
            request.addProperty("pscheduleid", schID);
            request.addProperty("ptourno", tourNo);
            request.addProperty("username", str_username);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION18, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if(result.indexOf("TourID") >= 0){

                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                if(value.equalsIgnoreCase("Success")){
                    String str_TourID = result.substring(result.indexOf("<TourID>") + "<TourID>".length(), result.indexOf("</TourID>"));
                    String str_StartDate = result.substring(result.indexOf("<StartDate>") + "<StartDate>".length(), result.indexOf("</StartDate>"));
                    String str_EndDate = result.substring(result.indexOf("<EndDate>") + "<EndDate>".length(), result.indexOf("</EndDate>"));
                    String str_StartLat = result.substring(result.indexOf("<StartLatitude>") + "<StartLatitude>".length(), result.indexOf("</StartLatitude>"));
                    String str_StartLong = result.substring(result.indexOf("<StartLongitude>") + "<StartLongitude>".length(), result.indexOf("</StartLongitude>"));
                    String str_EndLat = result.substring(result.indexOf("<EndLatitude>") + "<EndLatitude>".length(), result.indexOf("</EndLatitude>"));
                    String str_EndLong = result.substring(result.indexOf("<EndLongitude>") + "<EndLongitude>".length(), result.indexOf("</EndLongitude>"));
                    String str_UserID = result.substring(result.indexOf("<UserID>") + "<UserID>".length(), result.indexOf("</UserID>"));
                    String str_Status = result.substring(result.indexOf("<Status>") + "<Status>".length(), result.indexOf("</Status>"));
                    // Overwrites any tour id stored by an earlier start call.
                    gts_editor.putString("tourid", str_TourID).commit();
                    gts_editor.putString("startlat", str_StartLat).commit();
                    gts_editor.putString("startlong", str_StartLong).commit();
                }
                else {
                    value="Invalid Credentials";
                }
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    ////////// Update Tour Reached ////////////
    public String updateReached(String str_pchkid, String str_ptourid, String str_chkreachedtime,
                                String str_chklatitude, String str_chklongitude) {
        // Reports that a checkpoint was reached, with time and position, all sent as strings. It
        // returns the Status text when Success appears anywhere in the response, otherwise the
        // Error text, "invalid", "Fail" or an exception's text.
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_REACHED);
        try {
            request.addProperty("pchkid", str_pchkid);
            request.addProperty("ptourid", str_ptourid);
            request.addProperty("chkreachedtime", str_chkreachedtime);
            request.addProperty("chklatitude", str_chklatitude);
            request.addProperty("chklongitude", str_chklongitude);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION5, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if (result.indexOf("Success") >= 0) {
                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
            } else {
                // Unlike the tour calls, this call always assigns value, so an unmatched response
                // gives Fail rather than an earlier call's result.
                value = "Fail";
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    ////////// Update QR Code ////////////
    public String updateQR(String str_pchkid, String str_ptourid, String str_chkreachedtime,
                           String str_qrlatitude, String str_qrlongitude, String str_distance) {
        // Same flow as updateReached, but it reports a QR scan: position and distance are sent as
        // strings under qr-prefixed names, and the reached time goes out as qrreachedtime.
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_QR_CODE);
        try {
            request.addProperty("pchkid", str_pchkid);
            request.addProperty("ptourid", str_ptourid);
            request.addProperty("qrreachedtime", str_chkreachedtime);
            request.addProperty("qrlatitude", str_qrlatitude);
            request.addProperty("qrlongitude", str_qrlongitude);
            request.addProperty("qrdistance", str_distance);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION6, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if (result.indexOf("Success") >= 0) {
                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
            } else {
                value = "Fail";
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    ////////// Update Tour End ////////////
    public String updateTourEnd(String str_tourid, String str_lat, String str_long) {
        // Closes a tour with end coordinates and stores nothing. When the response holds TourID it
        // returns Success or "Invalid Credentials"; otherwise it returns the Error text, "invalid"
        // or an exception's text.
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_TOUR_END);
        try {
            request.addProperty("ptourid", str_tourid);
            request.addProperty("pendlatitude", str_lat);
            request.addProperty("pendlongitude", str_long);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION9, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if(result.indexOf("TourID") >= 0){

                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                if(value.equalsIgnoreCase("Success")){
                    // Maps any case of success, such as SUCCESS, to the exact word Success, so
                    // callers can compare with equals.
                    value="Success";
                }
                else {
                    value="Invalid Credentials";
                }
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    ////////// Update Current Location Service ////////////
    public String updateLocIntervalService(CurrentLocationService current) {
        // Logs one tour position through the TourLog operation, sending the four
        // CurrentLocationService values as their getters return them. When ResultTourLogDetails
        // appears it returns Success or "Invalid".
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_TOUR_LOG);
        try {
            request.addProperty("ptourid", current.getTourId());
            request.addProperty("platitude", current.getLatitude());
            request.addProperty("plongitude", current.getLongitude());
            request.addProperty("preachedtime", current.getTime());
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION3, envelope); // we call the webservice
            result = transport.responseDump;
            // With no marker matched, value keeps the previous call's result.
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if(result.indexOf("ResultTourLogDetails") >= 0){
                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                if(value.equalsIgnoreCase("Success")){
                    value="Success";
                }
                else {
                    value="Invalid";
                }
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    /**
     * Lists the tours of one schedule. The list is parsed only if ResultScheduleToursDetails is
     * present and Status is Success. Errors, faults without that marker, other statuses and
     * exceptions all give null.
     */
    public ArrayList<ToursList> getTourListDetails(String str_scheduledid) {
        ArrayList<ToursList> toursinfolist = null;
        request = new SoapObject(NAMESPACE, METHOD_GET_SCH_TOUR_DETAILS);
        try {
            request.addProperty("scheduleid", str_scheduledid);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION10, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                toursinfolist = null;
            } else {
                if (result.indexOf("ResultScheduleToursDetails") >= 0) {
                    // This assignment also changes the shared value field that the String calls
                    // return from.
                    value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                            result.indexOf("</Status>"));
                    if (value.equalsIgnoreCase("Success")) {
                        toursinfolist = readXMLFile.getToursListInfo(result);
                    } else {
                        toursinfolist = null;
                    }
                }
            }
        } catch (Exception e) {
            toursinfolist = null;
        }
        return toursinfolist;
    }

    /**
     * Lists the schedules of one location, with the same rules as getTourListDetails but the
     * marker ResultScheduleDetails.
     */
    public ArrayList<ScheduledTourDetails> getSchedulesList(String str_locationid) {
        ArrayList<ScheduledTourDetails> scheduleslist = null;
        request = new SoapObject(NAMESPACE, METHOD_GET_SCH_DETAILS);
        try {
            request.addProperty("locationid", str_locationid);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION11, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                scheduleslist = null;
            } else {
                if (result.indexOf("ResultScheduleDetails") >= 0) {
                    value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                            result.indexOf("</Status>"));
                    if (value.equalsIgnoreCase("Success")) {
                        scheduleslist = readXMLFile.getSchedulesListInfo(result);
                    } else {
                        scheduleslist = null;
                    }
                }
            }
        } catch (Exception e) {
            scheduleslist = null;
        }
        return scheduleslist;
    }

    /**
     * Lists incident types with no arguments sent. It returns the parsed list only when
     * ResultIncidentDetails is present and Status is Success, and null in every other case.
     */
    public ArrayList<IncidentList> getIncidentList() {
        ArrayList<IncidentList> incidentlist = null;
        request = new SoapObject(NAMESPACE, METHOD_GET_INCIDENTS);
        try {
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION12, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                incidentlist = null;
            } else {
                if (result.indexOf("ResultIncidentDetails") >= 0) {
                    value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                            result.indexOf("</Status>"));
                    if (value.equalsIgnoreCase("Success")) {
                        incidentlist = readXMLFile.getIncidentList(result);
                    } else {
                        incidentlist = null;
                    }
                }
            }
        } catch (Exception e) {
            incidentlist = null;
        }
        return incidentlist;
    }
    ////////// Update Incident ////////////
    public String updateIncident(String str_pincidentid, String str_ptourid, String str_pdatetime) {
        // Records an incident against a tour with a date-time string. The result handling matches
        // updateReached: Status text, Error text, "invalid", "Fail" or an exception's text.
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_INCIDENT);
        try {
            request.addProperty("pincidentid", str_pincidentid);
            request.addProperty("ptourid", str_ptourid);
            request.addProperty("pdatetime", str_pdatetime);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION13, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if (result.indexOf("Success") >= 0) {
                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
            } else {
                value = "Fail";
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    ////////// Update Password ////////////
    public String updatePassword(String str_userid, String str_password) {
        // Sends a new password for a user id. It returns the Status text when Success appears,
        // otherwise the Error text, "invalid", "Fail" or an exception's text. Nothing is stored
        // locally.
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_PASSWORD);
        try {
            request.addProperty("userid", str_userid);
            request.addProperty("password", str_password);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION14, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if (result.indexOf("Success") >= 0) {
                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
            } else {
                value = "Fail";
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    ///////// Alerted Persons List ///////////
    public ArrayList<AlertPersonDetails> getAlertPersonDetails(String str_locationid) {
        // Same flow as getLocationDetails, but for the alert persons of a location, with
        // ResultAlertPersonDetails as the marker. Anything other than a Success Status gives null.
        ArrayList<AlertPersonDetails> alertpersondetails = null;
        request = new SoapObject(NAMESPACE, METHOD_GET_ALERT_PERSON_DETAILS);
        try {
            request.addProperty("locationid", str_locationid);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION15, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                alertpersondetails = null;
            }else if(result.indexOf("faultstring") >= 0){
                alertpersondetails = null;
            }else if (result.indexOf("ResultAlertPersonDetails") > 0) {
                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                if (value.equalsIgnoreCase("Success")) {
                    alertpersondetails = readXMLFile.getAlertPersonDetailsInfo(result);
                } else {
                    // As in getLocationDetails, only value changes; the method still returns null.
                    value = "No Data";
                }
            }
        } catch (Exception e) {
            alertpersondetails = null;
        }
        return alertpersondetails;
    }

    /////////// Password Help /////////
    public String getPasswordHelp(String uname, String icno) {
        // Asks for a password by username and ICNo. The marker is the word Password, so any
        // response containing it reaches the Status check.
        request = new SoapObject(NAMESPACE, METHOD_GET_PASSWORD_HELP);
        try {
            request.addProperty("username", uname);
            request.addProperty("icno", icno);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION16, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if(result.indexOf("Password") >= 0){

                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                if(value.equalsIgnoreCase("Success")){
                    // On Success the returned password is stored under forgotpassword and the
                    // method returns Success rather than the raw Status text.
                    String str_Password = result.substring(result.indexOf("<Password>") + "<Password>".length(), result.indexOf("</Password>"));
                    String str_Status = result.substring(result.indexOf("<Status>") + "<Status>".length(), result.indexOf("</Status>"));
                    gts_editor.putString("forgotpassword", str_Password).commit();
                    value="Success";
                }
                else {
                    // Any other Status gives "Invalid Details", and the stored key keeps its
                    // earlier value.
                    value="Invalid Details";
                }
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    //////////// Call Alert ///////////
    public String callAlert(String str_userid) {
        // Sends an SOS for the user with the fixed message Help. The result handling matches
        // updateReached.
        request = new SoapObject(NAMESPACE, METHOD_CALL_SOS_ALERT);
        try {
            request.addProperty("userid", str_userid);
            request.addProperty("message", "Help");
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION17, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if (result.indexOf("Success") >= 0) {
                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
            } else {
                value = "Fail";
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    /**
     * Overload taking a tour id as well. It calls GetBackupTourDetails and parses checkpoint
     * statuses for that tour and location. It returns null on Error, on an exception, or when
     * ResultBackupTourDetails is absent, and does not test Status.
     */
    public ArrayList<CheckPointStatusList> getCheckPointDetails(String str_tourid, String str_locationid) {
        ArrayList<CheckPointStatusList> checkpointsstatusinfolist = null;
        request = new SoapObject(NAMESPACE, METHOD_BACKUP_TOUR_DETAILS);
        try {
            request.addProperty("tourid", str_tourid);
            request.addProperty("locationid", str_locationid);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION19, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                checkpointsstatusinfolist = null;
            } else {
                if (result.indexOf("ResultBackupTourDetails") >= 0) {
                    checkpointsstatusinfolist = readXMLFile.getCheckPointsStatusInfo(result);
                }
            }
        } catch (Exception e) {
            checkpointsstatusinfolist = null;
        }
        return checkpointsstatusinfolist;
    }

    /////////// Get Last Tour Details /////////
    public String getInProgressTourDetails(String str_userid) {
        // Asks for the user's last tour and records it under the in-progress keys. It returns the
        // Status text, "Invalid Data", the Error text, "invalid" or an exception's text.
        request = new SoapObject(NAMESPACE, METHOD_GET_LAST_TOUR_DETAILS);
        try {
            request.addProperty("userid", str_userid);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION20, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if(result.indexOf("TourID") >= 0){

                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                // The zero defaults are replaced on Success; the Failed branch writes its own
                // constants, and any other status writes nothing.
                String str_InProgressTourID = "0";
                String str_InProgressUserID = "0";
                String str_InProgressTourType = "0";
                if(value.equalsIgnoreCase("Success")){
                    // All three values are cut out before storing, so a missing TourType throws
                    // and leaves every in-progress key unchanged.
                    str_InProgressTourID = result.substring(result.indexOf("<TourID>") + "<TourID>".length(), result.indexOf("</TourID>"));
                    str_InProgressUserID = result.substring(result.indexOf("<UserID>") + "<UserID>".length(), result.indexOf("</UserID>"));
                    str_InProgressTourType = result.substring(result.indexOf("<TourType>") + "<TourType>".length(), result.indexOf("</TourType>"));
                    gts_editor.putString("inprogresstourid", str_InProgressTourID).commit();
                    gts_editor.putString("inprogress_userid", str_InProgressUserID).commit();
                    gts_editor.putString("inprogresstourtype", str_InProgressTourType).commit();
                    // Success also sets inprogressstatus to Started, alongside the three ids just
                    // stored.
                    gts_editor.putString("inprogressstatus", "Started").commit();
                }
                else if(value.equalsIgnoreCase("Failed")){
                    // On Failed the four keys are reset to 0, 0, Other and Default, replacing
                    // whatever an earlier Success stored; the returned text stays Failed.
                    gts_editor.putString("inprogresstourid", "0").commit();
                    gts_editor.putString("inprogress_userid", "0").commit();
                    gts_editor.putString("inprogresstourtype", "Other").commit();
                    gts_editor.putString("inprogressstatus", "Default").commit();
                }
                else {
                    // Covers any Status other than Success or Failed, compared without regard to
                    // case.
                    value="Invalid Data";
                }
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }


    /**
     * Starts a shift from a GuardAttendance record, sending its user, time, type, position and
     * address. On Success it stores shiftstatus and shiftid and returns the ShiftStatus text
     * instead of the Status text.
     */
    public String updateShiftService(GuardAttendance guardAttendance) {
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_USERSHIFT_START);
        try {
            request.addProperty("puserid", guardAttendance.getUserID());
            request.addProperty("pShiftStartDateTime", guardAttendance.getShiftTime());
            request.addProperty("pShiftType", guardAttendance.getShiftType());
            request.addProperty("username", guardAttendance.getUsername());
            request.addProperty("pLatitude", guardAttendance.getLat());
            request.addProperty("pLongitude", guardAttendance.getLong());
            request.addProperty("Address", guardAttendance.getAddress());
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION21, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if(result.indexOf("ResultShiftDetails") >= 0){

                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                String str_shiftStatus="0";

                String str_shiftID = "0";
                if(value.equalsIgnoreCase("Success")){
                    // Both values are cut out before either is stored, so a missing ShiftID leaves
                    // both keys unchanged and the exception text is returned.
                    str_shiftStatus = result.substring(result.indexOf("<ShiftStatus>") + "<ShiftStatus>".length(), result.indexOf("</ShiftStatus>"));
                    str_shiftID = result.substring(result.indexOf("<ShiftID>") + "<ShiftID>".length(), result.indexOf("</ShiftID>"));
                    gts_editor.putString("shiftstatus", str_shiftStatus).commit();
                    gts_editor.putString("shiftid", str_shiftID).commit();
                    value=str_shiftStatus;
                }
                else {
                    // With ResultShiftDetails present but a Status other than Success, the keys
                    // stay as they were.
                    value="Invalid";
                }
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    /**
     * Ends a shift by id. The response handling matches updateShiftService, so the returned and
     * stored ShiftStatus and ShiftID come from the end response.
     */
    public String updateShiftENDService(String strUserID, String shiftID, String strUsername) {
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_USERSHIFT_END);
        try {
            request.addProperty("puserid", strUserID);
            request.addProperty("pshiftid", shiftID);
            request.addProperty("username", strUsername);
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION22, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if(result.indexOf("ResultShiftDetails") >= 0){

                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                String str_shiftStatus="0";

                String str_shiftID = "0";
                if(value.equalsIgnoreCase("Success")){
                    str_shiftStatus = result.substring(result.indexOf("<ShiftStatus>") + "<ShiftStatus>".length(), result.indexOf("</ShiftStatus>"));
                    str_shiftID = result.substring(result.indexOf("<ShiftID>") + "<ShiftID>".length(), result.indexOf("</ShiftID>"));
                    // These keys are the same ones checkLogin and updateShiftService write; the
                    // last of those calls to succeed decides them.
                    gts_editor.putString("shiftstatus", str_shiftStatus).commit();
                    gts_editor.putString("shiftid", str_shiftID).commit();
                    value=str_shiftStatus;
                }
                else {
                    value="Invalid";
                }
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }

    /**
     * Sends the user's position, address and username without a tour id through
     * UserLocationUpdate. When UserLocation appears in the response, it returns Success or
     * "Invalid".
     */
    public String updateUserLocation(CurrentLocationService current) {
        request = new SoapObject(NAMESPACE, METHOD_UPDATE_USER_LOCATION);
        try {
            request.addProperty("userid", current.getUserId());
            request.addProperty("Address", current.getAddress());
            request.addProperty("Latitude", current.getLatitude());
            request.addProperty("Longitude", current.getLongitude());
            request.addProperty("username", current.getusername());
            envelope.setOutputSoapObject(request);
            transport.call(SOAP_ACTION23, envelope); // we call the webservice
            result = transport.responseDump;
            if (result.indexOf("Error") >= 0) {
                value = result.substring(result.indexOf("<Error>") + "<Error>".length(), result.indexOf("</Error>"));
            } else if(result.indexOf("faultstring") >= 0){
                value = "invalid";
            } else if(result.indexOf("UserLocation") >= 0){

                // Any case of Success becomes the exact word Success; other statuses become
                // Invalid.
                value = result.substring(result.indexOf("<Status>") + "<Status>".length(),
                        result.indexOf("</Status>"));
                if(value.equalsIgnoreCase("Success")){
                    value="Success";
                }
                else {
                    value="Invalid";
                }
            }
        } catch (Exception e) {
            value = e.toString();
        }
        return value;
    }
}
