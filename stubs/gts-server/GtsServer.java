/*
 * Replacement for the GTS SOAP web service (.../GTS/GTS_Services/TourDetails.asmx), which can't be
 * had here. It answers the 23 methods that the app's DownloadDOLs calls, reading the parameters by
 * the names DownloadDOLs sends and replying in the tags DownloadDOLs and MyParser read. State (users,
 * shifts, tours, checkpoint scans, schedules) starts from seed.txt and is kept in memory; reports,
 * incidents and alerts are kept in `log` and printed to the console.
 *
 * Run: java stubs/gts-server/GtsServer.java [port] [seed file]   (defaults 8088, stubs/gts-server/seed.txt)
 * Tests start it in-process with GtsServer.start(0, seed).
 */
package gtsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GtsServer {
    static final String SEED = "stubs/gts-server/seed.txt";
    private static final Pattern PARAM = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private static final Pattern BODY_METHOD = Pattern.compile("<(?:\\w+:)?Body>\\s*<(\\w+)");

    static class User {
        String id, name, password, icNo, fullName, email, contact, locationId;
        String shiftStatus = "InActive", shiftId = "0";
    }

    static class Tour {
        String id, userId, locationId, type, scheduleId, tourNo;
        boolean running = true;
        final Map<String, String> reached = new HashMap<>();
    }

    static class ScheduledTour {
        String scheduleId, tourNo, name, time, status = "Pending", userId = "0";
    }

    int interval;
    final Map<String, String[]> locations = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<String[]> checkpoints = new ArrayList<>();
    final Map<String, String> schedules = new LinkedHashMap<>();
    final List<ScheduledTour> scheduledTours = new ArrayList<>();
    final Map<String, String> incidents = new LinkedHashMap<>();
    final List<String[]> alertPersons = new ArrayList<>();
    final Map<String, Tour> tours = new LinkedHashMap<>();
    /** Everything reported to the server: location updates, tour logs, scans, incidents, alerts. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private int nextId = 500;
    private HttpServer http;

    public GtsServer(String seedFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "interval": interval = Integer.parseInt(f[1]); break;
                case "location": locations.put(f[1], f); break;
                case "user":
                    User u = new User();
                    u.id = f[1]; u.name = f[2]; u.password = f[3]; u.icNo = f[4]; u.fullName = f[5];
                    u.email = f[6]; u.contact = f[7]; u.locationId = f[8];
                    users.put(u.id, u);
                    break;
                case "checkpoint": checkpoints.add(f); break;
                case "schedule": schedules.put(f[1], f[2]); break;
                case "tour":
                    ScheduledTour t = new ScheduledTour();
                    t.scheduleId = f[1]; t.tourNo = f[2]; t.name = f[3]; t.time = f[4];
                    scheduledTours.add(t);
                    break;
                case "incident": incidents.put(f[1], f[2]); break;
                case "alert": alertPersons.add(f); break;
                default: throw new IOException("unknown seed record: " + line);
            }
        }
    }

    public static GtsServer start(int port, String seedFile) throws IOException {
        GtsServer server = new GtsServer(seedFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GtsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088, args.length > 1 ? args[1] : SEED);
        System.out.println("GTS web service replacement on http://127.0.0.1:" + server.port() + "/GTS/GTS_Services/TourDetails.asmx");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        String method = action == null ? "" : action.replace("\"", "").replaceAll(".*/", "");
        Matcher m = BODY_METHOD.matcher(body);
        if (method.isEmpty() && m.find()) {
            method = m.group(1);
        }
        Map<String, String> p = new HashMap<>();
        // Parameters are read with a pattern rather than an XML parser, so they come out
        // differently from how an XML parser would read the same body. Only leaf elements with no
        // prefix and no attributes are picked up. A prefixed element such as <n0:userid>, an
        // element carrying an xsi:type attribute, or a CDATA section gives no entry. Only &lt;,
        // &gt; and &amp; are turned back into characters; an XML parser also decodes &quot;,
        // &apos; and numeric character references.
        Matcher pm = PARAM.matcher(body);
        while (pm.find()) {
            p.put(pm.group(1), pm.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        String result = answer(method, p);
        String reply;
        int code = 200;
        if (result == null) {
            code = 500;
            reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method " + method
                    + "</faultstring></soap:Fault>";
        } else {
            reply = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result
                    + "</" + method + "Result></" + method + "Response>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void record(String line) {
        log.add(line);
        System.out.println(LocalDateTime.now().withNano(0) + " " + line);
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private static String status(boolean success) {
        return tag("Status", success ? "Success" : "Failed");
    }

    private Tour runningTour(String tourId) {
        Tour tour = tours.get(tourId);
        return tour != null && tour.running ? tour : null;
    }

    private ScheduledTour scheduledTour(String scheduleId, String tourNo) {
        for (ScheduledTour t : scheduledTours) {
            if (t.scheduleId.equals(scheduleId) && t.tourNo.equals(tourNo)) {
                return t;
            }
        }
        return null;
    }

    private String startTour(User user, String locationId, String type, String scheduleId, String tourNo) {
        Tour tour = new Tour();
        tour.id = String.valueOf(nextId++);
        tour.userId = user.id;
        tour.locationId = locationId;
        tour.type = type;
        tour.scheduleId = scheduleId;
        tour.tourNo = tourNo;
        tours.put(tour.id, tour);
        String[] l = locations.get(locationId);
        record(type + " tour " + tour.id + " started by " + user.name);
        return tag("TourID", tour.id) + tag("StartDate", LocalDateTime.now().withNano(0)) + tag("EndDate", "")
                + tag("StartLatitude", l[5]) + tag("StartLongitude", l[6]) + tag("EndLatitude", l[7])
                + tag("EndLongitude", l[8]) + tag("UserID", user.id) + status(true);
    }

    private String checkpointReached(Map<String, String> p, String time, String how) {
        Tour tour = runningTour(p.get("ptourid"));
        for (String[] c : checkpoints) {
            if (tour != null && c[1].equals(p.get("pchkid")) && c[5].equals(tour.locationId)) {
                tour.reached.put(c[1], time);
                record("tour " + tour.id + ": checkpoint " + c[3] + " reached at " + time + " (" + how + ")");
                return status(true);
            }
        }
        return status(false);
    }

    /**
     * The result element's content for one call, or null for a method the service does not have.
     * Tests call it directly to act as another guard's device.
     */
    public synchronized String answer(String method, Map<String, String> p) {
        User user = users.get(p.getOrDefault("userid", p.getOrDefault("puserid", "")));
        switch (method) {
            case "UserLoginCheck": {
                for (User u : users.values()) {
                    if (u.name.equals(p.get("username")) && u.password.equals(p.get("Password"))) {
                        return tag("UserName", u.name) + tag("UserID", u.id) + tag("FullName", u.fullName)
                                + tag("UserEmailID", u.email) + tag("RoleID", "2") + tag("LocationID", u.locationId)
                                + tag("ContactNo", u.contact) + tag("ICNo", u.icNo) + tag("ShiftStatus", u.shiftStatus)
                                + tag("ShiftID", u.shiftId) + status(true);
                    }
                }
                return tag("UserName", p.get("username")) + status(false);
            }
            case "GetLocationDetails": {
                String[] l = user == null ? null : locations.get(user.locationId);
                if (l == null) {
                    return tag("ResultLocationDetails", status(false));
                }
                long count = checkpoints.stream().filter(c -> c[5].equals(l[1])).count();
                return tag("ResultLocationDetails", tag("LocationID", l[1]) + tag("LocationName", l[2])
                        + tag("Latitude", l[3]) + tag("Longitude", l[4]) + tag("CheckPoints", count)
                        + tag("StartLatitude", l[5]) + tag("StartLongitude", l[6]) + tag("EndLatitude", l[7])
                        + tag("EndLongitude", l[8]) + status(true));
            }
            case "GetAppTimeInterval":
                return tag("ResultAppTimeInterval", tag("TimeInterval", interval) + status(true));
            case "GetCheckPointDetails": {
                StringBuilder out = new StringBuilder();
                for (String[] c : checkpoints) {
                    if (c[5].equals(p.get("locationid"))) {
                        out.append(tag("ResultCheckPointDetails", tag("CheckPointID", c[1]) + tag("CheckPointCode", c[2])
                                + tag("CheckPointName", c[3]) + tag("CheckPointDescription", c[4]) + tag("LocationID", c[5])
                                + tag("Latitude", c[6]) + tag("Longitude", c[7]) + tag("QRCode", c[8])
                                + tag("TravelDistance", c[9]) + tag("TravelTime", c[10]) + status(true)));
                    }
                }
                return out.length() > 0 ? out.toString() : status(false);
            }
            case "TourStart":
            case "ScheduleTourStart": {
                boolean busy = tours.values().stream().anyMatch(t -> t.running && user != null && t.userId.equals(user.id));
                if (user == null || busy || !locations.containsKey(p.get("plocationid"))) {
                    return tag("TourID", "0") + status(false);
                }
                if (method.equals("TourStart")) {
                    return startTour(user, p.get("plocationid"), "Normal", "0", "0");
                }
                ScheduledTour st = scheduledTour(p.get("pscheduleid"), p.get("ptourno"));
                if (st == null || !st.status.equals("Pending")) {
                    return tag("TourID", "0") + status(false);
                }
                st.status = "InProgess";
                st.userId = user.id;
                return startTour(user, p.get("plocationid"), "Scheduled", st.scheduleId, st.tourNo);
            }
            case "TourStatusCheckPointUpdate":
                return checkpointReached(p, p.get("chkreachedtime"), "reached at " + p.get("chklatitude") + "," + p.get("chklongitude"));
            case "TourStatusQRScanUpdate":
                return checkpointReached(p, p.get("qrreachedtime"), "QR scanned at " + p.get("qrlatitude") + ","
                        + p.get("qrlongitude") + ", " + p.get("qrdistance") + " m away");
            case "TourEnd": {
                Tour tour = runningTour(p.get("ptourid"));
                if (tour == null) {
                    return tag("TourID", p.get("ptourid")) + status(false);
                }
                tour.running = false;
                ScheduledTour st = scheduledTour(tour.scheduleId, tour.tourNo);
                if (st != null) {
                    st.status = "Completed";
                }
                record("tour " + tour.id + " ended at " + p.get("pendlatitude") + "," + p.get("pendlongitude")
                        + " with " + tour.reached.size() + " checkpoints reached");
                return tag("TourID", tour.id) + status(true);
            }
            case "TourLog": {
                Tour tour = runningTour(p.get("ptourid"));
                if (tour != null) {
                    record("tour log " + tour.id + ": " + p.get("platitude") + "," + p.get("plongitude") + " at " + p.get("preachedtime"));
                }
                return tag("ResultTourLogDetails", status(tour != null));
            }
            case "GetScheduleTourDetails": {
                StringBuilder out = new StringBuilder();
                for (ScheduledTour t : scheduledTours) {
                    if (t.scheduleId.equals(p.get("scheduleid"))) {
                        out.append(tag("ResultScheduleToursDetails", tag("TourNo", t.tourNo) + tag("ScheduleID", t.scheduleId)
                                + tag("TourName", t.name) + tag("TourTime", t.time) + tag("TourStatus", t.status)
                                + tag("UserID", t.userId) + status(true)));
                    }
                }
                return out.length() > 0 ? out.toString() : status(false);
            }
            case "GetScheduleDetails": {
                StringBuilder out = new StringBuilder();
                for (Map.Entry<String, String> s : schedules.entrySet()) {
                    if (s.getValue().equals(p.get("locationid"))) {
                        long count = scheduledTours.stream().filter(t -> t.scheduleId.equals(s.getKey())).count();
                        out.append(tag("ResultScheduleDetails", tag("ScheduleID", s.getKey()) + tag("ToursCount", count)
                                + tag("ScheduleDate", LocalDate.now() + "T00:00:00") + status(true)));
                    }
                }
                return out.length() > 0 ? out.toString() : status(false);
            }
            case "GetIncidents": {
                StringBuilder out = new StringBuilder();
                for (Map.Entry<String, String> i : incidents.entrySet()) {
                    out.append(tag("ResultIncidentDetails", tag("IncidentId", i.getKey()) + tag("IncidentName", i.getValue()) + status(true)));
                }
                return out.toString();
            }
            case "IncidentTour": {
                Tour tour = tours.get(p.get("ptourid"));
                boolean ok = tour != null && incidents.containsKey(p.get("pincidentid"));
                if (ok) {
                    record("incident on tour " + tour.id + ": " + incidents.get(p.get("pincidentid")) + " at " + p.get("pdatetime"));
                }
                return status(ok);
            }
            case "ChangePassword":
                if (user == null || p.getOrDefault("password", "").isEmpty()) {
                    return status(false);
                }
                user.password = p.get("password");
                record("password changed for " + user.name);
                return status(true);
            case "GetAlertPerson": {
                StringBuilder out = new StringBuilder();
                for (String[] a : alertPersons) {
                    if (a[1].equals(p.get("locationid"))) {
                        out.append(tag("ResultAlertPersonDetails", tag("PersonName", a[2]) + tag("ContactNo", a[3])
                                + tag("EmailID", a[4]) + tag("SkypeID", a[5]) + status(true)));
                    }
                }
                return out.length() > 0 ? out.toString() : status(false);
            }
            case "GetPassword":
                for (User u : users.values()) {
                    if (u.name.equals(p.get("username")) && u.icNo.equals(p.get("icno"))) {
                        return tag("Password", u.password) + status(true);
                    }
                }
                return status(false);
            case "GetSOSAlert":
                if (user != null) {
                    record("SOS ALERT from " + user.fullName + " (" + user.name + "): " + p.get("message"));
                }
                return status(user != null);
            case "GetBackupTourDetails": {
                Tour tour = tours.get(p.get("tourid"));
                StringBuilder out = new StringBuilder();
                for (String[] c : checkpoints) {
                    if (tour != null && c[5].equals(p.get("locationid"))) {
                        boolean reached = tour.reached.containsKey(c[1]);
                        out.append(tag("ResultBackupTourDetails", tag("CheckPointID", c[1]) + tag("Checked", reached)
                                + tag("ColorStatus", reached ? "Green" : "Grey")));
                    }
                }
                return out.length() > 0 ? out.toString() : status(false);
            }
            case "GetLastTourDetails": {
                Tour found = null;
                for (Tour t : tours.values()) {
                    if (t.running && user != null && t.locationId.equals(user.locationId) && (found == null || t.userId.equals(user.id))) {
                        found = t;
                    }
                }
                if (found == null) {
                    return tag("TourID", "0") + status(false);
                }
                return tag("TourID", found.id) + tag("UserID", found.userId) + tag("TourType", found.type) + status(true);
            }
            case "UserShiftStart":
                if (user == null) {
                    return tag("ResultShiftDetails", status(false));
                }
                user.shiftStatus = "Active";
                user.shiftId = String.valueOf(nextId++);
                record("shift " + user.shiftId + " (" + p.get("pShiftType") + ") started by " + user.name + " at "
                        + p.get("pShiftStartDateTime") + ", " + p.get("pLatitude") + "," + p.get("pLongitude") + " " + p.get("Address"));
                return tag("ResultShiftDetails", tag("ShiftID", user.shiftId) + tag("ShiftStatus", user.shiftStatus) + status(true));
            case "UserShiftEnd":
                if (user == null || !user.shiftStatus.equals("Active") || !user.shiftId.equals(p.get("pshiftid"))) {
                    return tag("ResultShiftDetails", status(false));
                }
                user.shiftStatus = "InActive";
                record("shift " + user.shiftId + " ended by " + user.name);
                return tag("ResultShiftDetails", tag("ShiftID", user.shiftId) + tag("ShiftStatus", user.shiftStatus) + status(true));
            case "UserLocationUpdate":
                if (user != null) {
                    record("location of " + user.name + ": " + p.get("Latitude") + "," + p.get("Longitude") + " " + p.get("Address"));
                }
                return status(user != null);
            default:
                return null;
        }
    }
}
