/*
 * Manages the app's local SQLite database "spinforcash", which holds eight tables: user profile,
 * task counters, notifications, task messages, ad ids, pending downloads, and two app lists. Every
 * method first calls checkdb, which opens the writable database once and caches it in db. Tables
 * read as single rows (user, userdata, message, ads) return their first row, and the getters fall
 * back to "" or 0 when the table is empty. Methods that return a Cursor leave closing it to the
 * caller, while scalar getters close their own cursor.
 */
package com.brilerel.spinforcash.other;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataManager extends SQLiteOpenHelper {
    /**
     * Opened on first use by checkdb and reused by every later call.
     */
    SQLiteDatabase db;
    /**
     * Scratch fields overwritten by every string or int getter before it returns.
     */
    String text;
    int no;

    public DataManager(Context context) {
        // Version 1. Raising it runs onUpgrade, which drops every table along with its data.
        super(context, "spinforcash", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user has no key and no uniqueness, so callers keep one row by calling deleteuser before
        // insertuser.
        db.execSQL("CREATE TABLE IF NOT EXISTS user(userid INTEGER,gooleuserid TEXT,username TEXT,emailid TEXT,mobilenumber TEXT,imei TEXT,imei2 TEXT,refalcode TEXT,refrralcode TEXT,finalbalace INTEGER,url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS userdata(rspin INTEGER,task INTEGER,checkin INTEGER,tcheck INTEGER,reward INTEGER)");
        // status is 0 when a notification is inserted and 1 after changenotifystatus; getnewnotify
        // picks only the rows still at 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS notify(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,data TEXT,ntime long,status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS message(todayTaskMsgClick TEXT,todayTaskMsgDownload TEXT,todayTaskButtonMsgClick TEXT,todayTaskButtonMsgDownload TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ads(addid INTEGER,bannerid TEXT,interstilid TEXT,videoid TEXT,nativeid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS download(pack TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS userapps(aid INTEGER,packagee TEXT,aname TEXT,url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS apps(aid INTEGER,packagee TEXT,aname TEXT,url TEXT,coin INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Ignores the old and new version numbers, drops all eight tables, then rebuilds them
        // through onCreate.
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS userdata");
        db.execSQL("DROP TABLE IF EXISTS ads");
        db.execSQL("DROP TABLE IF EXISTS notify");
        db.execSQL("DROP TABLE IF EXISTS download");
        db.execSQL("DROP TABLE IF EXISTS message");
        db.execSQL("DROP TABLE IF EXISTS userapps");
        db.execSQL("DROP TABLE IF EXISTS apps");
        onCreate(db);
    }

    public void insertdownload(String pack) {
        checkdb();
        db.execSQL("INSERT INTO download VALUES(?)", new Object[]{pack});
    }

    public Cursor getdownload() {
        checkdb();
        Cursor cursor = db.rawQuery("select * from download", null);
        return cursor;
    }

    public void deletedownload() {
        checkdb();
        db.execSQL("DELETE FROM download");
    }

    public void deletedownload(String pack) {
        checkdb();
        // LIKE treats % and _ in pack as wildcards and matches ASCII case-insensitively, so one
        // call can remove more than one row.
        db.execSQL("delete from download where pack like ?", new Object[]{pack});
    }

    public void deleteapps() {
        checkdb();
        db.execSQL("delete from apps");
    }

    public Cursor getapps() {
        checkdb();
        Cursor cursor = db.rawQuery("select * from apps", null);
        return cursor;
    }

    public void insertapps(int aid, String packagee, String aname, String url, int coin) {
        checkdb();
        // aid and coin are written straight into the SQL as integers, and the three strings are
        // bound in column order packagee, aname, url.
        db.execSQL("insert into apps VALUES(" + aid + ",?,?,?," + coin + ")", new Object[]{packagee, aname, url});
    }

    public void deleteuserapps() {
        checkdb();
        db.execSQL("delete from userapps");
    }

    public Cursor getuserapps() {
        checkdb();
        Cursor cursor = db.rawQuery("select * from userapps", null);
        return cursor;
    }

    public void insertuserapps(int aid, String packagee, String aname, String url) {
        checkdb();
        db.execSQL("insert into userapps VALUES(" + aid + ",?,?,?)", new Object[]{packagee, aname, url});
    }

    public String checkuserapp(int aid) {
        checkdb();
        // Returns the package of the first row matching aid, or "" when none matches.
        Cursor cursor = db.rawQuery("select packagee from userapps where aid=" + aid, null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public boolean checkapps() {
        checkdb();
        // True when at least one row of apps has an aid missing from userapps. For example, apps
        // with aids {1,2} and userapps with {1} leaves row 2, so the result is true.
        Cursor cursor = db.rawQuery("select * from apps where aid not in (select aid from userapps)", null);
        boolean data = cursor.moveToFirst();
        cursor.close();
        return data;
    }

    public void checkdb() {
        if (db == null) {
            // The first call may create or upgrade the database file, which runs onCreate or
            // onUpgrade.
            db = this.getWritableDatabase();
        }
    }

    public String getbannerad() {
        checkdb();
        // Reads the first row of ads; insertads doesn't clear old rows, so call deleteads first to
        // control which row comes first.
        Cursor cursor = db.rawQuery("select bannerid from ads", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public String getinterad() {
        checkdb();
        Cursor cursor = db.rawQuery("select interstilid from ads", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public void deleteads() {
        checkdb();
        db.execSQL("delete from ads");
    }

    public void insertads(int addid, String bannerid, String interstilid, String videoid, String nativeid) {
        checkdb();
        db.execSQL("INSERT INTO ads VALUES(" + addid + ",?,?,?,?)", new Object[]{bannerid, interstilid, videoid, nativeid});
    }

    public void insertmessage(String todayTaskMsgClick, String todayTaskMsgDownload, String todayTaskButtonMsgClick, String todayTaskButtonMsgDownload) {
        checkdb();
        // Clears the table before inserting, so message always holds at most one row.
        db.execSQL("delete from message");
        db.execSQL("INSERT INTO message VALUES(?,?,?,?)",
                new Object[]{todayTaskMsgClick, todayTaskMsgDownload, todayTaskButtonMsgClick, todayTaskButtonMsgDownload});
    }

    public String todayTaskMsgClick() {
        checkdb();
        Cursor cursor = db.rawQuery("select todayTaskMsgClick from message", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public String todayTaskMsgDownload() {
        checkdb();
        Cursor cursor = db.rawQuery("select todayTaskMsgDownload from message", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public String todayTaskButtonMsgClick() {
        checkdb();
        Cursor cursor = db.rawQuery("select todayTaskButtonMsgClick from message", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public String todayTaskButtonMsgDownload() {
        checkdb();
        Cursor cursor = db.rawQuery("select todayTaskButtonMsgDownload from message", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public void insertnotify(String title, String data, long ntime) {
        checkdb();
        // New rows start at status 0, and the id comes from AUTOINCREMENT.
        db.execSQL("INSERT INTO notify(title,data,ntime,status) VALUES(?,?," + ntime + ",0)", new Object[]{title, data});
    }

    public Cursor getnewnotify() {
        checkdb();
        Cursor cursor = db.rawQuery("select * from notify where status=0", null);
        return cursor;
    }

    public void deletenotify(int id) {
        checkdb();
        db.execSQL("delete from notify where id=" + id);
    }

    public Cursor getnotify() {
        checkdb();
        // Newest first, since ids only grow.
        Cursor cursor = db.rawQuery("select * from notify order by id desc", null);
        return cursor;
    }

    public void changenotifystatus(int id) {
        checkdb();
        db.execSQL("UPDATE notify SET status=1 where id=" + id);
    }

    public void insertuser(int userid, String gooleuserid, String username, String emailid,
                           String mobilenumber, String imei, String imei2, String refalcode,
                           String refrralcode, int finalbalace, String url) {
        checkdb();
        // Integers go into the SQL text, and the nine strings are bound in column order from
        // gooleuserid through url, with finalbalace between refrralcode and url.
        db.execSQL("INSERT INTO user VALUES(" + userid + ",?,?,?,?,?,?,?,?," + finalbalace + ",?)",
                new Object[]{gooleuserid, username, emailid, mobilenumber, imei, imei2, refalcode, refrralcode, url});
    }

    public void deleteuser() {
        checkdb();
        db.execSQL("delete from user");
    }

    public void inserttask(int rspin, int task, int checkin, int tcheck, int reward) {
        checkdb();
        // Appends a row each time; the getters read only the first one, so callers clear the table
        // with deletetask first.
        db.execSQL("INSERT INTO userdata VALUES(" + rspin + "," + task + "," + checkin + "," + tcheck + "," + reward + ")");
    }

    public void updaterefrralcode(String refrralcode) {
        checkdb();
        // No WHERE clause, so every row of user gets the code.
        db.execSQL("UPDATE user SET refrralcode=?", new Object[]{refrralcode});
    }

    public void updaterspin(int rspin) {
        checkdb();
        // Like the other update methods, it changes every row of userdata.
        db.execSQL("UPDATE userdata SET rspin=" + rspin);
    }

    public void updatecheckin(int checkin) {
        checkdb();
        db.execSQL("UPDATE userdata SET checkin=" + checkin);
    }

    public void updatereward(int reward) {
        checkdb();
        db.execSQL("UPDATE userdata SET reward=" + reward);
    }

    public void deletetask() {
        checkdb();
        db.execSQL("delete from userdata");
    }

    public int gettcheck() {
        checkdb();
        // Returns 0 both when no row exists and when the stored value is 0, so callers can't tell
        // the two apart.
        Cursor cursor = db.rawQuery("select tcheck from userdata", null);
        if (cursor.moveToFirst()) {
            no = cursor.getInt(0);
        } else {
            no = 0;
        }
        cursor.close();
        return no;
    }

    public void updatetcheck(int tcheck) {
        checkdb();
        db.execSQL("UPDATE userdata SET tcheck=" + tcheck);
    }

    public int gettask() {
        checkdb();
        Cursor cursor = db.rawQuery("select task from userdata", null);
        if (cursor.moveToFirst()) {
            no = cursor.getInt(0);
        } else {
            no = 0;
        }
        cursor.close();
        return no;
    }

    public int getrspin() {
        checkdb();
        Cursor cursor = db.rawQuery("select rspin from userdata", null);
        if (cursor.moveToFirst()) {
            no = cursor.getInt(0);
        } else {
            no = 0;
        }
        cursor.close();
        return no;
    }

    public int getcheckin() {
        checkdb();
        Cursor cursor = db.rawQuery("select checkin from userdata", null);
        if (cursor.moveToFirst()) {
            no = cursor.getInt(0);
        } else {
            no = 0;
        }
        cursor.close();
        return no;
    }

    public int getreward() {
        checkdb();
        Cursor cursor = db.rawQuery("select reward from userdata", null);
        if (cursor.moveToFirst()) {
            no = cursor.getInt(0);
        } else {
            no = 0;
        }
        cursor.close();
        return no;
    }

    public Cursor getuser() {
        checkdb();
        Cursor cursor = db.rawQuery("select * from user", null);
        return cursor;
    }

    public void updatecoin(int finalbalace) {
        checkdb();
        // Overwrites the stored balance with the given total; it does not add to it.
        db.execSQL("UPDATE user SET finalbalace=" + finalbalace);
    }

    public Integer getcoins() {
        checkdb();
        // Returns a boxed Integer made from the shared int field, 0 when user is empty.
        Cursor cursor = db.rawQuery("select finalbalace from user", null);
        if (cursor.moveToFirst()) {
            no = cursor.getInt(0);
        } else {
            no = 0;
        }
        cursor.close();
        return no;
    }

    public Integer getuserid() {
        checkdb();
        Cursor cursor = db.rawQuery("select userid from user", null);
        if (cursor.moveToFirst()) {
            no = cursor.getInt(0);
        } else {
            no = 0;
        }
        cursor.close();
        return no;
    }

    public String getusername() {
        checkdb();
        Cursor cursor = db.rawQuery("select username from user", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public String geturl() {
        checkdb();
        Cursor cursor = db.rawQuery("select url from user", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public String getrefrralcode() {
        checkdb();
        Cursor cursor = db.rawQuery("select refrralcode from user", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public String getgooleuserid() {
        checkdb();
        // Constant.updateclick reads this and getemailid while it builds its request body.
        Cursor cursor = db.rawQuery("select gooleuserid from user", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public String getmobilenumber() {
        checkdb();
        Cursor cursor = db.rawQuery("select mobilenumber from user", null);
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public String getemailid() {
        checkdb();
        Cursor cursor = db.rawQuery("select emailid from user", null);
        // A NULL column makes getString return null, not "".
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }

    public String getrefalcode() {
        checkdb();
        Cursor cursor = db.rawQuery("select refalcode from user", null);
        // Reads refalcode, a separate column from the refrralcode read by getrefrralcode.
        if (cursor.moveToFirst()) {
            text = cursor.getString(0);
        } else {
            text = "";
        }
        cursor.close();
        return text;
    }
}
