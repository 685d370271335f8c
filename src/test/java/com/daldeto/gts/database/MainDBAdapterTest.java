/*
 * Robolectric tests of the local database that holds a tour's checkpoints and the day's scheduled
 * tours. setUp opens one adapter and inserts three Grey, unreached checkpoints: ids 101 to 103, QR
 * codes QR-101 to QR-103. Each test calls that adapter in sequence, so every assertion depends on
 * the colours and reached states that the calls before it left.
 */
package com.daldeto.gts.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainDBAdapterTest {
    private MainDBAdapter db;

    @Before
    public void setUp() {
        db = new MainDBAdapter(RuntimeEnvironment.getApplication()).open();
        for (int i = 1; i <= 3; i++) {
            // Argument i gives id 10i, code CP0i, name Point i, location 1, the shared coordinates
            // 3.1 and 101.6, QR code QR-10i, reached false and colour Grey.
            db.insertData("10" + i, "CP0" + i, "Point " + i, "", "1", "3.1", "101.6", "QR-10" + i, "false", "Grey");
        }
    }

    @Test
    public void greenIsNeverRecolouredAndOnlyPendingPointsBecomeNext() {
        // A pending point is made the next one and turns Blue. Once 101 is Green it can no longer
        // become the next one, and an unknown id gives false as well.
        assertTrue(db.CheckNextReadyCheckpoint("101"));
        assertEquals("Blue", db.getColorCode("101"));
        assertTrue(db.isBlueExists());
        assertTrue(db.ChecknUpdateColorCode("101", "Green"));
        // Green is final: a later Grey update is refused with false and the colour stays Green.
        assertFalse(db.ChecknUpdateColorCode("101", "Grey"));
        assertFalse(db.CheckNextReadyCheckpoint("101"));
        assertEquals("Green", db.getColorCode("101"));
        assertFalse(db.isBlueExists());
        assertFalse(db.CheckNextReadyCheckpoint("999"));
        assertFalse(db.ChecknUpdateCheckpoint("999", "true", "Green"));
        assertTrue(db.ChecknUpdateCheckpoint("103", "true", "Green"));
        // The reached count is 2 after 101 and 103 were both made Green, while the total still
        // counts all three rows until clearDB empties the table.
        assertEquals(2, db.getReachedCount());
        assertEquals(3, db.getTotalCount());
        db.clearDB();
        assertEquals(0, db.getTotalCount());
    }

    @Test
    public void qrCodesFindTheirCheckpoint() {
        assertTrue(db.isQRExists("QR-102"));
        // The QR lookup needs the whole code: QR-10 is a prefix of all three codes yet matches
        // none.
        assertFalse(db.isQRExists("QR-10"));
        assertEquals("102", db.getCheckpointId("QR-102"));
        assertEquals("102", db.getNextCheckpointId("Point 2"));
        assertEquals("3.1", db.getLat("102"));
        assertEquals("101.6", db.getLong("102"));
    }

    @Test
    public void anotherGuardsRunningTourIsStoredAsEngaged() {
        // insertSCHData compares each tour's user id with the userid preference. User 12's running
        // tour is stored as Engaged, while user 11's own tour keeps InProgess.
        RuntimeEnvironment.getApplication().getSharedPreferences("gts", 0).edit().putString("userid", "11").commit();
        db.insertSCHData("1", "21", "Midnight", "12.05 AM", "InProgess", "12");
        db.insertSCHData("2", "21", "Morning", "09.00 AM", "InProgess", "11");
        db.insertSCHData("3", "21", "Afternoon", "03.00 PM", "Pending", "0");
        Cursor c = db.getSCHData();
        c.moveToFirst();
        // Column 4 holds the status, and rows come back in insert order.
        assertEquals("Engaged", c.getString(4));
        c.moveToNext();
        assertEquals("InProgess", c.getString(4));
        c.close();
        assertEquals(3, db.getTotalTourCount());
        assertTrue(db.isSCHTourStatusExists("Pending"));
        Cursor pending = db.getSCHTourStatusPendingROW("Pending");
        pending.moveToFirst();
        // Column 3 of the pending row holds its time, taken from the third insert.
        assertEquals("03.00 PM", pending.getString(3));
        db.clearSCHDB();
        assertEquals(0, db.getTotalTourCount());
    }
}
