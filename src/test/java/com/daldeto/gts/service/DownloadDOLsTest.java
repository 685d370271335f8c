/*
 * Each test sets reply and then calls one DownloadDOLs method. The method posts to the local
 * server named by the server_ip and server_port preferences, and returns a string or a list built
 * from the reply. On success it often also writes the reply's fields to the gts preferences. In
 * checkLogin, getPasswordHelp and updatePassword, an Error element's text comes back unchanged. A
 * Failed status gives a word chosen per method, and a reply missing a tag the method reads gives
 * the exception's text instead of throwing.
 */
package com.daldeto.gts.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.daldeto.gts.model.GuardAttendance;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How DownloadDOLs reads each kind of reply: the text a test server sends back is set per call.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDOLsTest {
    private HttpServer server;
    private String reply;
    private SharedPreferences prefs;
    private DownloadDOLs dol;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for server_port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Reads and discards the request body, then answers with whatever reply holds at that
            // moment, whichever method was called.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("gts", 0);
        // DownloadDOLs is created only after these preferences are written. Further down, a new
        // instance is made after server_port changes, because the instance keeps the address it
        // was built with.
        prefs.edit().putString("server_ip", "127.0.0.1").putString("server_port", "" + server.getAddress().getPort()).commit();
        dol = new DownloadDOLs(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String envelope(String body) {
        return "<soap:Envelope><soap:Body><R>" + body + "</R></soap:Body></soap:Envelope>";
    }

    @Test
    public void loginReplies() {
        reply = envelope("<Error>Database offline</Error>");
        assertEquals("Database offline", dol.checkLogin("guard1", "pass1"));
        reply = "<soap:Fault><faultstring>bad</faultstring></soap:Fault>";
        // A SOAP fault carries none of the login tags and is reported as username invalid.
        assertEquals("username invalid", dol.checkLogin("guard1", "pass1"));
        reply = envelope("<UserName>guard1</UserName><Status>Failed</Status>");
        assertEquals("Invalid Credentials", dol.checkLogin("guard1", "x"));
        // A failed login stores no userid.
        assertFalse(prefs.contains("userid"));

        reply = envelope("<UserName>guard1</UserName><UserID>11</UserID><FullName>Ali</FullName><UserEmailID>a@b</UserEmailID>"
                + "<RoleID>2</RoleID><LocationID>1</LocationID><ContactNo>012</ContactNo><ICNo>IC1</ICNo>"
                + "<ShiftStatus>Active</ShiftStatus><ShiftID>7</ShiftID><Status>Success</Status>");
        assertEquals("Success", dol.checkLogin("guard1", "pass1"));
        // A successful login stores the user, location and shift fields in preferences.
        assertEquals("11", prefs.getString("userid", null));
        assertEquals("1", prefs.getString("locationid", null));
        assertEquals("Active", prefs.getString("shiftstatus", null));
        assertEquals("7", prefs.getString("shiftid", null));
    }

    @Test
    public void aFailedCallReturnsItsErrorNotAnEarlierReply() {
        reply = envelope("<ResultShiftDetails><ShiftID>40</ShiftID><ShiftStatus>Active</ShiftStatus><Status>Success</Status></ResultShiftDetails>");
        assertEquals("Active", dol.updateShiftService(new GuardAttendance()));
        reply = envelope("<ResultShiftDetails></ResultShiftDetails>");
        // This runs on the same instance just after a good reply. Getting the exception text back
        // shows that no field is kept from the earlier call.
        assertTrue(dol.updateShiftService(new GuardAttendance()).startsWith("java.lang.StringIndexOutOfBoundsException"));
        reply = envelope("Success");
        assertTrue(dol.updatePassword("11", "new").startsWith("java.lang.StringIndexOutOfBoundsException"));
        // The status is read before the other tags that are missing here.
        reply = envelope("<UserName>guard1</UserName><Status>Success</Status>");
        assertTrue(dol.checkLogin("guard1", "pass1").startsWith("java.lang.StringIndexOutOfBoundsException"));
        reply = envelope("<TourID>5</TourID><Status>Success</Status>");
        assertTrue(dol.updateTourStart("11", "1", "guard1").startsWith("java.lang.StringIndexOutOfBoundsException"));

        // When the connection is refused, the ConnectException text is returned as the result
        // instead of being thrown.
        prefs.edit().putString("server_port", "1").commit();
        assertTrue(new DownloadDOLs(RuntimeEnvironment.getApplication()).checkLogin("guard1", "pass1").startsWith("java.net.ConnectException"));
    }

    @Test
    public void locationDetailsReplies() {
        reply = envelope("<Error>x</Error>");
        // getLocationDetails gives null for an Error or a Failed status. On success it gives a
        // list whose coordinates are parsed to doubles.
        assertNull(dol.getLocationDetails("11"));
        reply = envelope("<ResultLocationDetails><Status>Failed</Status></ResultLocationDetails>");
        assertNull(dol.getLocationDetails("11"));
        reply = envelope("<ResultLocationDetails><LocationID>1</LocationID><LocationName>Tower</LocationName><Latitude>3.1</Latitude>"
                + "<Longitude>101.6</Longitude><CheckPoints>5</CheckPoints><StartLatitude>3.2</StartLatitude>"
                + "<StartLongitude>101.7</StartLongitude><EndLatitude>3.3</EndLatitude><EndLongitude>101.8</EndLongitude>"
                + "<Status>Success</Status></ResultLocationDetails>");
        assertEquals("Tower", dol.getLocationDetails("11").get(0).getLocationName());
        assertEquals(3.2, dol.getLocationDetails("11").get(0).getStartLatitude(), 0);
    }

    @Test
    public void passwordHelpReplies() {
        reply = envelope("<GetPasswordResult><Status>Failed</Status></GetPasswordResult>");
        assertEquals("Invalid Details", dol.getPasswordHelp("guard1", "IC9"));
        // A failed request stores no forgotpassword.
        assertFalse(prefs.contains("forgotpassword"));
        reply = envelope("<Error>locked</Error>");
        assertEquals("locked", dol.getPasswordHelp("guard1", "IC1"));
        reply = envelope("<Password>pass1</Password><Status>Success</Status>");
        assertEquals("Success", dol.getPasswordHelp("guard1", "IC1"));
        // On success the recovered password is kept in preferences for the screen to show.
        assertEquals("pass1", prefs.getString("forgotpassword", null));
    }

    @Test
    public void lastTourReplies() {
        reply = envelope("<TourID>9</TourID><UserID>12</UserID><TourType>Scheduled</TourType><Status>Success</Status>");
        // A Success stores the tour id, the user who started it and its type, and sets the stored
        // status to Started.
        assertEquals("Success", dol.getInProgressTourDetails("11"));
        assertEquals("9", prefs.getString("inprogresstourid", null));
        assertEquals("12", prefs.getString("inprogress_userid", null));
        assertEquals("Scheduled", prefs.getString("inprogresstourtype", null));
        assertEquals("Started", prefs.getString("inprogressstatus", null));

        reply = envelope("<TourID>0</TourID><Status>Failed</Status>");
        // Failed still stores the TourID it got, and resets the type to Other and the status to
        // Default.
        assertEquals("Failed", dol.getInProgressTourDetails("11"));
        assertEquals("0", prefs.getString("inprogresstourid", null));
        assertEquals("Other", prefs.getString("inprogresstourtype", null));
        assertEquals("Default", prefs.getString("inprogressstatus", null));

        reply = envelope("<TourID>0</TourID><Status>Unknown</Status>");
        // A status that is neither Success nor Failed, such as Unknown, gives Invalid Data.
        assertEquals("Invalid Data", dol.getInProgressTourDetails("11"));
    }

    @Test
    public void shiftReplies() {
        GuardAttendance attendance = new GuardAttendance();
        reply = envelope("<ResultShiftDetails><ShiftID>40</ShiftID><ShiftStatus>Active</ShiftStatus><Status>Success</Status></ResultShiftDetails>");
        assertEquals("Active", dol.updateShiftService(attendance));
        assertEquals("40", prefs.getString("shiftid", null));
        reply = envelope("<ResultShiftDetails><Status>Failed</Status></ResultShiftDetails>");
        // A failed shift start or end gives Invalid, and shiftstatus keeps the Active value stored
        // by the earlier start.
        assertEquals("Invalid", dol.updateShiftService(attendance));
        assertEquals("Invalid", dol.updateShiftENDService("11", "40", "guard1"));
        assertEquals("Active", prefs.getString("shiftstatus", null));
        reply = envelope("<ResultShiftDetails><ShiftID>40</ShiftID><ShiftStatus>InActive</ShiftStatus><Status>Success</Status></ResultShiftDetails>");
        // A successful end stores InActive.
        assertEquals("InActive", dol.updateShiftENDService("11", "40", "guard1"));
        assertEquals("InActive", prefs.getString("shiftstatus", null));
    }

    @Test
    public void alertPersonAndPasswordChangeReplies() {
        reply = envelope("<Status>Failed</Status>");
        // A Failed status gives null for the alert person and Fail for the password change.
        assertNull(dol.getAlertPersonDetails("1"));
        assertEquals("Fail", dol.updatePassword("11", "new"));
        reply = envelope("<Error>denied</Error>");
        assertEquals("denied", dol.updatePassword("11", "new"));
        reply = envelope("<Status>Success</Status>");
        assertEquals("Success", dol.updatePassword("11", "new"));
        reply = envelope("<ResultAlertPersonDetails><PersonName>Siti</PersonName><ContactNo>019</ContactNo><EmailID>s@x</EmailID>"
                + "<SkypeID>siti.r</SkypeID><Status>Success</Status></ResultAlertPersonDetails>");
        assertEquals("019", dol.getAlertPersonDetails("1").get(0).getContactNo());
        assertEquals("siti.r", dol.getAlertPersonDetails("1").get(0).getSkypeID());
    }
}
