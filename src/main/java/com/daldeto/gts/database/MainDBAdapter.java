/*
 * Manages the app's SQLite database "gtsdb.db" with two tables: GTSMain holds checkpoints with a
 * status and a colour code, and GTSSCH holds scheduled tours. open() must be called first, because
 * every query and update goes through the handle it stores, and close() releases that handle.
 * Colour codes drive the checkpoint flow: rows coloured "Green" are refused by the guarded colour
 * updates, "Blue" marks the checkpoint in play, and "Grey" is the fallback when looking up
 * coordinates. Most single-value getters read column 0 of the first matching row, so the caller
 * must make sure a match exists, for example with the matching exists check.
 */
package com.daldeto.gts.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainDBAdapter extends SQLiteOpenHelper {
    // Database Information
    public static final String KEY_CHKID = "chkid";
    public static final String KEY_CHKCODE = "chkcode";
    public static final String KEY_CHKNAME = "chkname";
    public static final String KEY_CHKDESC = "chkdesc";
    public static final String KEY_CHKLOCID = "chklocid";
    public static final String KEY_CHKLAT = "chklat";
    public static final String KEY_CHKLONG = "chklong";
    public static final String KEY_CHKQR = "chkqr";
    public static final String KEY_CHKSTATUS = "chkstatus";
    public static final String KEY_CHKCOLOR = "colorcode";
    public static final String KEY_SCHTOURNO = "schtourno";
    public static final String KEY_SCHID = "schid";
    public static final String KEY_SCHTOURNAME = "schtourname";
    public static final String KEY_SCHTOURTIME = "schtourtime";
    public static final String KEY_SCHTOURSTATUS = "schtourstatus";
    public static final String KEY_SCHTOURSTARTEDUSERID = "schtourstartuserid";

    // Table Columns names
    static final String ROWID = "id";

    public static final String TABLE_NAME1 = "GTSMain";
    public static final String TABLE_SCH = "GTSSCH";

    // Creating table query
    public static final String CREATE_MAINTABLE = "create table if not exists GTSMain(id INTEGER PRIMARY KEY AUTOINCREMENT," + "chkid text not null," + "chkcode text not null," + "chkname text not null," + "chkdesc text not null," + "chklocid text not null,"
            + "chklat text not null,"+ "chklong text not null,"+ "chkqr text not null,"
            + "chkstatus text not null," + "colorcode text not null"
            + ");";
    /**
     * GTSSCH has no primary key or unique constraint, so inserting the same tour twice stores two
     * rows.
     */
    public static final String CREATE_SCHTABLE = "create table if not exists GTSSCH(schtourno text not null," + "schid text not null," + "schtourname text not null," + "schtourtime text not null," + "schtourstatus text not null,"
            + "schtourstartuserid text not null"+");";
    public static final String DATABASE_NAME = "gtsdb.db";

    /**
     * Null until open() is called.
     */
    SQLiteDatabase database;

    Context ctx;

    SharedPreferences gts_prefs;

    SharedPreferences.Editor gts_editor;

    public MainDBAdapter(Context context) {
        // The version is fixed at 1, so onCreate runs only when the database file does not exist
        // yet, and onUpgrade is never triggered.
        super(context, DATABASE_NAME, null, 1);
        this.ctx = context;
        this.gts_prefs = this.ctx.getSharedPreferences("gts", Context.MODE_PRIVATE);
        this.gts_editor = this.gts_prefs.edit();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use "if not exists", so running them against existing tables is
        // harmless.
        db.execSQL(CREATE_MAINTABLE);
        db.execSQL(CREATE_SCHTABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public MainDBAdapter open() {
        // Returns this so that construction and opening can be chained.
        this.database = this.getWritableDatabase();
        return this;
    }

    @Override
    public void close() {
        this.database.close();
    }

    public boolean insertData(String chkId, String chkCode, String chkName, String chkDesc, String chkLocId, String chkLat, String chkLong, String chkQR, String chkStatus, String chkColorCode) {
        ContentValues con = new ContentValues();
        con.put(KEY_CHKID, chkId);
        con.put(KEY_CHKCODE, chkCode);
        con.put(KEY_CHKNAME, chkName);
        con.put(KEY_CHKDESC, chkDesc);
        con.put(KEY_CHKLOCID, chkLocId);
        con.put(KEY_CHKLAT, chkLat);
        con.put(KEY_CHKLONG, chkLong);
        con.put(KEY_CHKQR, chkQR);
        con.put(KEY_CHKSTATUS, chkStatus);
        con.put(KEY_CHKCOLOR, chkColorCode);
        // insert returns the new row id, or -1 on failure, so a positive id is reported as
        // success.
        return this.database.insert(TABLE_NAME1, null, con) > 0L;
    }

    /**
     * The stored status can differ from the one passed in. Example: stored user id "7", status
     * "InProgess" and starter "9" saves "Engaged"; with starter "7" the status is saved as given.
     * A missing user id preference defaults to "0".
     */
    public boolean insertSCHData(String schtourno, String schid, String schtourname, String schtourtime, String schtourstatus,String schtourstarteduserID) {
        String str_UserID = gts_prefs.getString("userid","0");
        ContentValues con = new ContentValues();
        con.put(KEY_SCHTOURNO, schtourno);
        con.put(KEY_SCHID, schid);
        con.put(KEY_SCHTOURNAME, schtourname);
        con.put(KEY_SCHTOURTIME, schtourtime);

        // A tour in progress started by another user is stored as engaged
        if(schtourstatus.equalsIgnoreCase("InProgess")){
            if(!(schtourstarteduserID.equalsIgnoreCase(str_UserID))){
                con.put(KEY_SCHTOURSTATUS, "Engaged");
            }else {
                con.put(KEY_SCHTOURSTATUS, schtourstatus);
            }
        }else {
            con.put(KEY_SCHTOURSTATUS, schtourstatus);
        }

        con.put(KEY_SCHTOURSTARTEDUSERID, schtourstarteduserID);
        return this.database.insert(TABLE_SCH, null, con) > 0L;
    }

    /**
     * Status and colour change only when a row with this chkid exists; otherwise nothing is
     * written and false is returned. Every row sharing the chkid is updated.
     */
    public boolean ChecknUpdateCheckpoint(String str_chkid,
                                     String str_chkstatus,
                                     String str_chkcolor) {
        ContentValues con = new ContentValues();
        if (isCheckpointFieldExist(str_chkid)) {
            con.put(KEY_CHKSTATUS, str_chkstatus);
            con.put(KEY_CHKCOLOR, str_chkcolor);
            return this.database.update(TABLE_NAME1, con, "chkid=?", new String[]{str_chkid}) > 0;
        } else
            return false;
    }

    public boolean isCheckpointFieldExist(String fieldName) {
        // moveToFirst is true only if at least one row matched, which is all this check needs.
        Cursor cursor = this.database.rawQuery("SELECT 1 FROM GTSMain WHERE chkid=?", new String[]{fieldName});
        if (cursor.moveToFirst() == true) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getData() {
        String str = "SELECT * FROM GTSMain";
        return this.database.rawQuery(str, null);
    }

    public Cursor getSCHData() {
        String str = "SELECT * FROM GTSSCH";
        return this.database.rawQuery(str, null);
    }

    public boolean isSCHTourStatusExists(String fieldName) {
        Cursor cursor = this.database.rawQuery("SELECT 1 FROM GTSSCH WHERE schtourstatus=?", new String[]{fieldName});
        if (cursor.moveToFirst() == true) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * The status is wrapped in % wildcards, so "Prog" matches "InProgess". Only the first matching
     * row is read, and with no match reading column 0 throws, so callers should check
     * isSCHTourStatusExists first.
     */
    public String getSCHInProgressUserId(String str_status) {
        Cursor c = this.database.rawQuery("select schtourstartuserid from GTSSCH where schtourstatus LIKE ?", new String[]{"%" + str_status + "%"});
        c.moveToFirst();
        String strName = c.getString(0);
        c.close();
        return strName;
    }

    /**
     * The argument does not affect the query. If any checkpoint is coloured exactly "Blue", the
     * cursor holds the coordinates of every row whose colour contains "Blue"; otherwise it holds
     * the first row containing "Grey", whichever row SQLite returns first.
     */
    public Cursor getInProgressLatLong(String str_status) {
        Cursor cursor1 = this.database.rawQuery("SELECT 1 FROM GTSMain WHERE colorcode=?", new String[]{"Blue"});
        if (cursor1.moveToFirst() == true) {
            cursor1.close();
            String str = "select chklat,chklong from GTSMain where colorcode LIKE " + "'%Blue%'";
            return this.database.rawQuery(str, null);
        } else {
            cursor1.close();
            String str = "select chklat,chklong from GTSMain where colorcode LIKE " + "'%" + "Grey" + "%' LIMIT 1";
            return this.database.rawQuery(str, null);
        }
    }

    public boolean isBlueExists() {
        // Exact match, unlike the LIKE patterns used elsewhere in this class.
        Cursor cursor = this.database.rawQuery("SELECT 1 FROM GTSMain WHERE colorcode=?", new String[]{"Blue"});
        if (cursor.moveToFirst() == true) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Returns at most one tour, the first whose status contains the given text; the cursor may be
     * empty.
     */
    public Cursor getSCHTourStatusPendingROW(String str_Name) {
        String str = "select * from GTSSCH where schtourstatus LIKE ? LIMIT 1";
        return this.database.rawQuery(str, new String[]{"%" + str_Name + "%"});

    }

    public boolean updateStatus(String str_chkID, String str_status) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_CHKSTATUS, str_status);
        return this.database.update(TABLE_NAME1, cv, "chkid=?", new String[]{String.valueOf(str_chkID)}) > 0;
    }

    /**
     * Substring match on the QR text: "AB" also finds a checkpoint whose code is "XAB1". The first
     * match is returned, and a lookup with no match throws when column 0 is read.
     */
    public String getCheckPoint(String str_QRCode) {
        Cursor c = this.database.rawQuery("select chkid from GTSMain where chkqr LIKE ?", new String[]{"%" + str_QRCode + "%"});
        c.moveToFirst();
        String strName = c.getString(0);
        c.close();
        //as u can see "0" is the column number of the query.
        return strName;
    }

    /**
     * Exact match; a true result guarantees that getCheckPoint and getCheckpointId find at least
     * one row.
     */
    public boolean isQRExists(String fieldName) {
        Cursor cursor = this.database.rawQuery("SELECT 1 FROM GTSMain WHERE chkqr=?", new String[]{fieldName});
        if (cursor.moveToFirst() == true) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * The caller must close the returned cursor.
     */
    public Cursor getPreviousIdLatLong(String fieldName) {
        Cursor c = this.database.rawQuery("SELECT chklat,chklong FROM GTSMain WHERE chkid=?", new String[]{fieldName});
        return c;
    }

    /**
     * Requires a row with this chkid to exist; the same holds for getLong and getColorCode.
     */
    public String getLat(String fieldName) {
        Cursor c = this.database.rawQuery("SELECT chklat FROM GTSMain WHERE chkid=?", new String[]{fieldName});
        c.moveToFirst();
        String strName = c.getString(0);
        c.close();
        //as u can see "0" is the column number of the query.
        return strName;
    }

    public String getLong(String fieldName) {
        Cursor c = this.database.rawQuery("SELECT chklong FROM GTSMain WHERE chkid=?", new String[]{fieldName});
        c.moveToFirst();
        String strName = c.getString(0);
        c.close();
        //as u can see "0" is the column number of the query.
        return strName;
    }

    public String getColorCode(String fieldName) {
        Cursor c = this.database.rawQuery("SELECT colorcode FROM GTSMain WHERE chkid=?", new String[]{fieldName});
        c.moveToFirst();
        String strName = c.getString(0);
        c.close();
        //as u can see "0" is the column number of the query.
        return strName;
    }

    public String getCheckpointId(String str_QRCode) {
        Cursor c = this.database.rawQuery("select chkid from GTSMain where chkqr LIKE ?", new String[]{"%" + str_QRCode + "%"});
        c.moveToFirst();
        String strName = c.getString(0);
        c.close();
        //as u can see "0" is the column number of the query.
        return strName;
    }

    /**
     * Matches on any checkpoint name containing the given text and returns the first one found.
     */
    public String getNextCheckpointId(String str_gridName) {
        Cursor c = this.database.rawQuery("select chkid from GTSMain where chkname LIKE ?", new String[]{"%" + str_gridName + "%"});
        c.moveToFirst();
        String strName = c.getString(0);
        c.close();
        //as u can see "0" is the column number of the query.
        return strName;
    }

    /**
     * Overwrites the colour unconditionally, unlike ChecknUpdateColorCode, which leaves green rows
     * untouched.
     */
    public boolean updateSingleColorCodeValue(String str_chkID, final String value) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_CHKCOLOR, value);
        return this.database.update(TABLE_NAME1, cv, "chkid=?", new String[]{String.valueOf(str_chkID)}) > 0;
    }

    /**
     * Example: a row coloured "Green" is left as is and false is returned; a row coloured "Grey"
     * takes the new colour.
     */
    public boolean ChecknUpdateColorCode(String str_chkID, String str_colorCode) {
        ContentValues cv = new ContentValues();
        if (isFieldCanUpdate(str_chkID)) {
            cv.put(KEY_CHKCOLOR, str_colorCode);
            return this.database.update(TABLE_NAME1, cv, "chkid=?", new String[]{str_chkID}) > 0;
        } else
            return false;
    }

    /**
     * The comparison ignores case, so "green" also blocks updates. The row must exist, because its
     * colour is read without checking the cursor.
     */
    public boolean isFieldCanUpdate(String fieldName) {
        Cursor cursor = this.database.rawQuery("SELECT colorcode FROM GTSMain WHERE chkid=?", new String[]{fieldName});
        String colorCode = "";
        cursor.moveToFirst();
        colorCode = cursor.getString(0);
        boolean value = false;

        // Checkpoints already reached (green) are not updated
        if (!colorCode.equalsIgnoreCase("Green")) {
            value = true;
        }
        cursor.close();
        return value;
    }

    /**
     * Existence is checked first because isNextColorCanUpdate reads the first row unguarded; only
     * a row that exists and is not green is set to "Blue".
     */
    public boolean CheckNextReadyCheckpoint(String str_chkID) {

        ContentValues cv = new ContentValues();
        if (isFieldExists(str_chkID)) {
            if (isNextColorCanUpdate(str_chkID)) {
                cv.put(KEY_CHKCOLOR, "Blue");
                return this.database.update(TABLE_NAME1, cv, "chkid=?", new String[]{str_chkID}) > 0;
            } else
                return false;
        } else
            return false;
    }

    public boolean isFieldExists(String fieldName) {
        Cursor cursor = this.database.rawQuery("SELECT 1 FROM GTSMain WHERE chkid=?", new String[]{fieldName});
        if (cursor.moveToFirst() == true) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public boolean isNextColorCanUpdate(String str_ChkId) {
        Cursor cursor = this.database.rawQuery("SELECT colorcode FROM GTSMain WHERE chkid=?", new String[]{str_ChkId});
        boolean value_read = false;

        String str_ColorCode = "";
        cursor.moveToFirst();
        str_ColorCode = cursor.getString(0);
        if (!str_ColorCode.equalsIgnoreCase("Green")) {
            value_read = true;
        }
        cursor.close();
        return value_read;
    }

    /**
     * Counts rows whose colour is exactly "Green" by loading them into a cursor and taking its row
     * count.
     */
    public int getReachedCount() {

        Cursor cursor = this.database.rawQuery("SELECT * FROM GTSMain WHERE colorcode=?", new String[]{"Green"});
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count < 0) {
            count = 0;
        }
        cursor.close();
        return count;

    }

    public int getTotalCount() {
        Cursor cursor = this.database.rawQuery("SELECT * FROM GTSMain", null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count < 0) {
            count = 0;
        }
        cursor.close();
        return count;

    }

    public int getTotalTourCount() {
        Cursor cursor = this.database.rawQuery("SELECT * FROM GTSSCH", null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (count < 0) {
            count = 0;
        }
        cursor.close();
        return count;

    }

    /**
     * Removes every checkpoint row but keeps the table and leaves GTSSCH untouched; AUTOINCREMENT
     * ids keep counting from the previous highest value.
     */
    public void clearDB() {
        this.database.delete(TABLE_NAME1, null, null);
    }

    /**
     * Removes every scheduled tour row; the checkpoint table is not affected.
     */
    public void clearSCHDB() {
        this.database.delete(TABLE_SCH, null, null);
    }
}
