/*
 * Plain JUnit tests of MyParser, which turns reply XML into lists of model objects. Each parse
 * collects one model per repeated result block, in document order, and reads each field by its tag
 * name. checkpoint builds one checkpoint block, so replies with several blocks can be joined from
 * it.
 */
package com.daldeto.gts.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldeto.gts.model.CheckPointStatusList;
import com.daldeto.gts.model.CheckPointsList;
import com.daldeto.gts.model.ScheduledTourDetails;
import com.daldeto.gts.model.ToursList;

import java.util.List;

import org.junit.Test;

public class MyParserTest {
    private final MyParser parser = new MyParser();

    private static String checkpoint(String id, String qr) {
        return "<ResultCheckPointDetails><CheckPointID>" + id + "</CheckPointID><CheckPointCode>C" + id + "</CheckPointCode>"
                + "<CheckPointName>Point " + id + "</CheckPointName><CheckPointDescription></CheckPointDescription>"
                + "<LocationID>1</LocationID><Latitude>3.5</Latitude><Longitude>101.25</Longitude><QRCode>" + qr + "</QRCode>"
                + "<TravelDistance>10</TravelDistance><TravelTime>1</TravelTime></ResultCheckPointDetails>";
    }

    @Test
    public void checkpointListsKeepEveryBlockInOrder() {
        List<CheckPointsList> list = parser.getCheckPointsInfo("<R>" + checkpoint("101", "QR-1") + checkpoint("102", "QR-2") + "</R>");
        assertEquals(2, list.size());
        assertEquals("102", list.get(1).getCheckPointID());
        assertEquals("QR-2", list.get(1).getQRCode());
        // An empty description stays an empty string, and the coordinates become doubles. The
        // colour and reached status are not in the XML at all, and come out as Grey and false.
        assertEquals("", list.get(0).getCheckPointDescription());
        assertEquals(3.5, list.get(0).getLocation_Lat(), 0);
        assertEquals(101.25, list.get(0).getLocation_Long(), 0);
        assertEquals("Grey", list.get(0).getColorCode());
        assertEquals("false", list.get(0).getStatus());
        // A reply with no checkpoint block, such as a bare failure status, gives an empty list,
        // not null.
        assertTrue(parser.getCheckPointsInfo("<R><Status>Failed</Status></R>").isEmpty());

        List<CheckPointStatusList> statuses = parser.getCheckPointsStatusInfo(
                "<ResultBackupTourDetails><CheckPointID>101</CheckPointID><Checked>true</Checked><ColorStatus>Green</ColorStatus></ResultBackupTourDetails>"
                        + "<ResultBackupTourDetails><CheckPointID>102</CheckPointID><Checked>false</Checked><ColorStatus>Grey</ColorStatus></ResultBackupTourDetails>");
        assertEquals(2, statuses.size());
        assertEquals("true", statuses.get(0).getCheckPointChecked());
        assertEquals("102", statuses.get(1).getCheckPointID());
        assertEquals("Grey", statuses.get(1).getCheckPointColorStatus());
    }

    @Test
    public void tourListsTakeTheStatusValueAndStartingUser() {
        List<ToursList> tours = parser.getToursListInfo(
                "<ResultScheduleToursDetails><TourNo>1</TourNo><ScheduleID>21</ScheduleID><TourName>Night</TourName><TourTime>12.05 AM</TourTime>"
                        + "<TourStatus>InProgess</TourStatus><UserID>12</UserID><Status>Success</Status></ResultScheduleToursDetails>"
                        + "<ResultScheduleToursDetails><TourNo>2</TourNo><ScheduleID>21</ScheduleID><TourName>Day</TourName><TourTime>09.00 AM</TourTime>"
                        + "<TourStatus>Pending</TourStatus><UserID>0</UserID><Status>Success</Status></ResultScheduleToursDetails>");
        assertEquals(2, tours.size());
        // The TourStatus tag fills getTourStatusValue, while the block's Status tag fills
        // getTourStatus. UserID is read as the user who started the tour.
        assertEquals("InProgess", tours.get(0).getTourStatusValue());
        assertEquals("Success", tours.get(0).getTourStatus());
        assertEquals("12", tours.get(0).getTourStartedUserID());
        assertEquals("09.00 AM", tours.get(1).getTourTime());
    }

    @Test
    public void scheduleDatesSplitIntoDayMonthNameAndYear() {
        ScheduledTourDetails schedule = parser.getSchedulesListInfo("<ResultScheduleDetails><ScheduleID>21</ScheduleID><ToursCount>4</ToursCount>"
                + "<ScheduleDate>2026-03-07T00:00:00</ScheduleDate><Status>Success</Status></ResultScheduleDetails>").get(0);
        // The time after T is dropped. 2026-03-07 gives day 07 with its leading zero kept, month
        // March and year 2026.
        assertEquals("2026-03-07", schedule.getScheduleDate());
        assertEquals("07", schedule.getDate());
        assertEquals("March", schedule.getMonthWords());
        assertEquals("2026", schedule.getYear());
        assertEquals("4", schedule.getToursCount());
        // A month number works with or without a leading zero, so 9 gives September, and 13 gives
        // Invalid.
        assertEquals("November", schedule.getMonthName("11"));
        assertEquals("September", schedule.getMonthName("9"));
        assertEquals("Invalid", schedule.getMonthName("13"));
        // After setScheduleDate, day and month follow the new date: 2026-12-25 gives December and
        // 25.
        schedule.setScheduleDate("2026-12-25");
        assertEquals("December", schedule.getMonthWords());
        assertEquals("25", schedule.getDate());
    }
}
