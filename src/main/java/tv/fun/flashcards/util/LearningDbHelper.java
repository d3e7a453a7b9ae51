/*
 * Stores learning progress and promotional activity schedules in a local SQLite database,
 * learning_records.db at version 4. The cardrecord table keeps one row per account and card,
 * replaced on each save, and its rows are counted for today and for the past week. The
 * productactivitybean table is merged with incoming lists while keeping local display counters,
 * and it is pruned by timestamp and end time. It is also scanned by priority to pick one activity
 * that is in its time window, under its display cap and past its display interval. Public methods
 * open a writable database and close it when done, and many errors are caught and printed rather
 * than thrown.
 */
package tv.fun.flashcards.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.bean.CardRecord;
import tv.fun.flashcards.bean.ProductActivityBean;
import tv.fun.flashcards.ui.FunApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class LearningDbHelper extends SQLiteOpenHelper {
    private String dropCardRecordSql = "DROP TABLE cardrecord;";
    /**
     * The date column is compared as text elsewhere. java.sql.Date.toString gives yyyy-mm-dd,
     * whose string order matches date order, so stored dates must use that form.
     */
    private String createCardRecordSql = "CREATE TABLE IF NOT EXISTS cardrecord (id integer primary key autoincrement,accountid text, cardid text, date text, packageid text, time integer, topicid text);";
    private String dropActivityTableSql = "DROP TABLE productactivitybean;";
    /**
     * Time columns are compared with System.currentTimeMillis()/1000 in this class, so starttime,
     * endtime, lastdisplaytime and timestamp are treated as epoch seconds and displayinterval as a
     * number of seconds.
     */
    private String createActivityTableSql = "CREATE TABLE IF NOT EXISTS productactivitybean (id integer primary key autoincrement,name text, activityimg text,alreadydisplaytimes integer, displayinterval integer, displaytimes integer, duration integer, endtime integer, lastdisplaytime integer, activityid integer, priority integer, starttime integer, timestamp integer);";
    Context context;

    public LearningDbHelper(@Nullable Context context) {
        // The version number 4 passed here is the newVersion seen by onUpgrade.
        super(context, "learning_records.db", null, 4);
        this.context = context;
        Log.v("DatabaseHelper", "DatabaseHelperInner");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("DatabaseHelper", "onCreate");
        db.execSQL(createCardRecordSql);
        db.execSQL(createActivityTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("DatabaseHelper", "onUpgrade");
        // Only databases at version 2 or older are rebuilt, and the rebuilt tables lose all their
        // rows. A version 3 database upgrades to 4 with its tables and rows untouched.
        if(oldVersion <= 2 && oldVersion != newVersion){
            recreateCardTable(db);
            recreateActivityTable(db);
        }
    }

    /**
     * Drops and recreates the table only if it is present; a missing table is left for checkTables
     * to create. Failures are printed, not thrown.
     */
    private void recreateActivityTable(SQLiteDatabase db) {
        try {
            if(tableExists(db,"productactivitybean")){
                db.execSQL(dropActivityTableSql);
                db.execSQL(createActivityTableSql);
                Log.v("DatabaseHelper", "onUpgrade, recreate table productactivitybean");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Same as recreateActivityTable, but for cardrecord. saveCardRecord also calls it after a
     * failed delete or insert, which discards all card rows.
     */
    private void recreateCardTable(SQLiteDatabase db) {
        try {
            if(tableExists(db,"cardrecord")){
                db.execSQL(dropCardRecordSql);
                db.execSQL(createCardRecordSql);
                Log.v("DatabaseHelper", "onUpgrade, recreate table cardrecord");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Unlike onCreate, this runs against an existing database, creating only the tables that are
     * absent and leaving present ones alone.
     */
    public void checkTables() {
        Log.v("DatabaseHelper", "checkTables");
        SQLiteDatabase db = getWritableDatabase();
        if(!tableExists(db,"cardrecord")){
            Log.v("DatabaseHelper", "table cardrecord not exist, create");
            db.execSQL(createCardRecordSql);
        }
        if(!tableExists(db,"productactivitybean")){
            Log.v("DatabaseHelper", "table productactivitybean not exist, create");
            db.execSQL(createActivityTableSql);
        }
        db.close();
    }

    /**
     * Probes by compiling a select on the table: success means the table exists, and any
     * exception, such as an unknown table, yields false. The cursor is closed without reading any
     * rows.
     */
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean isExist = false;
        if (tableName == null) {
            return false;
        }
        try {
            Cursor cursor = db.rawQuery("select  * from '" + tableName.trim() + "' " , null);
            isExist = true;
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return isExist;
    }

    /**
     * Keeps one row per account and card by deleting the old row before inserting, so the stored
     * date and time come from the latest save. If either statement throws SQLiteException, the
     * whole table is dropped and recreated. After a failed delete, the insert still runs against
     * the fresh table.
     */
    public void saveCardRecord(CardRecord rec) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {
                db.execSQL("DELETE FROM cardrecord WHERE accountid=? AND cardid=?", new Object[]{rec.getAccountId(), rec.getCardId()});
            } catch (SQLiteException e) {
                Log.v("DatabaseHelper", "delete row failed:" + "accountid:" + rec.getAccountId() + " cardid:" + rec.getCardId());
                ThrowableExtension.printStackTrace(e);
                recreateCardTable(db);
            }
            try {
                db.execSQL("INSERT INTO cardrecord(accountid , cardid , date , packageid , time , topicid ) VALUES(?,?,?,?,?,?)", new Object[]{rec.getAccountId(), rec.getCardId(), rec.getDate(), rec.getPackageId(), rec.getTime(), rec.getTopicId()});
            } catch (SQLiteException e) {
                Log.v("DatabaseHelper", "insert row failed:" + "accountid" + rec.getAccountId());
                ThrowableExtension.printStackTrace(e);
                recreateCardTable(db);
            }
        }
        db.close();
    }

    /**
     * Counts rows for the current account whose date text equals today's java.sql.Date string,
     * built in the default time zone. A query error leaves the count at 0.
     */
    public int getTodayLearnedCount() {
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        try {
            Date currentTime = new Date();
            java.sql.Date dateTime = new java.sql.Date(currentTime.getTime());

            Cursor cursor = db.rawQuery("SELECT cardid from cardrecord where date=? and accountid=?", new String[]{dateTime.toString(), MacAccount.INSTANCE.getAccountId(FunApplication.getApplicationInstance())});
            if (cursor != null) {
                Log.v("DatabaseHelper", "today learned:" + cursor.getCount() + " cards!");
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        db.close();
        return count;

    }
    /**
     * Moves the calendar back one week and counts rows dated strictly after that day. A record
     * dated exactly seven days ago is excluded and today's records are included. The comparison is
     * on text and relies on the yyyy-mm-dd form.
     */
    public int getRecentLearnedCount() {
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
            Date dateWeekAgo = calendar.getTime();
            java.sql.Date dateTime = new java.sql.Date(dateWeekAgo.getTime());
            Cursor cursor = db.rawQuery("SELECT cardid from cardrecord where date>? and accountid=?", new String[]{dateTime.toString(), MacAccount.INSTANCE.getAccountId(FunApplication.getApplicationInstance())});
            if (cursor != null) {
                Log.v("DatabaseHelper", "today learned:" + cursor.getCount() + " cards!");
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        db.close();
        return count;

    }

    /**
     * Merges a list of activities. For one already stored under the same activityid, the local
     * alreadyDisplayTimes and lastDisplayTime are copied onto the incoming bean before the update,
     * so a refresh does not reset display counting. Afterwards, rows whose timestamp is below the
     * first list item's timestamp are deleted; when the items share one timestamp, this removes
     * older entries left out of the list. An empty list makes get(0) throw after the loop does
     * nothing; the catch prints it and the database is still closed.
     */
    public synchronized void saveActivities(List<ProductActivityBean> netActivities) {
        if (netActivities == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();

        try {
            for (ProductActivityBean oneActivity : netActivities) {
                ProductActivityBean localBean = queryActivityById(db, oneActivity.getActivityId());
                if (localBean != null) {
                    oneActivity.setAlreadyDisplayTimes(localBean.getAlreadyDisplayTimes());
                    oneActivity.setLastDisplayTime(localBean.getLastDisplayTime());
                    updateActivity(db, oneActivity);
                } else {
                    insertActivity(db, oneActivity);
                }
            }
            deleteOlderThan(db,netActivities.get(0).getTimeStamp());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        db.close();
    }

    /**
     * Uses the timestamp column, not endtime, as the age: any row whose timestamp is below the
     * current epoch second is removed.
     */
    public synchronized void deleteExpiredActivities(){
        try {
            SQLiteDatabase db = getWritableDatabase();
            long currentTime = System.currentTimeMillis() / 1000;
            deleteOlderThan(db,currentTime);
            db.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Inserts or updates by activityid, writing the bean's own display counters as given, unlike
     * saveActivities, which keeps the stored ones.
     */
    public synchronized void saveActivity(ProductActivityBean activityBean) {
        if (activityBean == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ProductActivityBean localBean = queryActivityById(db, activityBean.getActivityId());
        if (localBean != null) {
            updateActivity(db, activityBean);
        } else {
            insertActivity(db, activityBean);
        }
        db.close();
    }

    /**
     * Removes activities whose timestamp column is strictly below the given value; errors are
     * printed.
     */
    private void deleteOlderThan(SQLiteDatabase db, long timestamp) {
        try {
            db.execSQL("DELETE FROM productactivitybean WHERE timestamp<?",new Object[]{timestamp});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Overwrites every column except activityid, for all rows with that activityid.
     */
    private void updateActivity(SQLiteDatabase db, ProductActivityBean activityBean) {

        try {
            db.execSQL("UPDATE productactivitybean SET activityimg=? ,alreadydisplaytimes=?, displayinterval=?, displaytimes=?, duration=?, endtime=?, lastdisplaytime=?, name=?, priority=?, starttime=? ,timestamp=? WHERE activityid=?", new Object[]{activityBean.getActivityImg(),
                    activityBean.getAlreadyDisplayTimes(),
                    activityBean.getDisplayInterval(),
                    activityBean.getDisplayTimes(),
                    activityBean.getDuration(),
                    activityBean.getEndTime(),
                    activityBean.getLastDisplayTime(),
                    activityBean.getName(),
                    activityBean.getPriority(),
                    activityBean.getStartTime(),
                    activityBean.getTimeStamp(),
                    activityBean.getActivityId()});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    private void insertActivity(SQLiteDatabase db, ProductActivityBean activityBean) {
        try {
            db.execSQL("INSERT INTO productactivitybean(activityid, activityimg, alreadydisplaytimes, displayinterval, displaytimes, duration, endtime, lastdisplaytime, name, priority, starttime,timestamp ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{activityBean.getActivityId(),
                    activityBean.getActivityImg(),
                    activityBean.getAlreadyDisplayTimes(),
                    activityBean.getDisplayInterval(),
                    activityBean.getDisplayTimes(),
                    activityBean.getDuration(),
                    activityBean.getEndTime(),
                    activityBean.getLastDisplayTime(),
                    activityBean.getName(),
                    activityBean.getPriority(),
                    activityBean.getStartTime(),
                    activityBean.getTimeStamp()
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns the first row with the id, or null when none matches or the query fails. The id is
     * bound as text, but the integer affinity of activityid converts it, so the match is numeric.
     */
    private ProductActivityBean queryActivityById(SQLiteDatabase db, long activityId) {
        ProductActivityBean ret = null;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM productactivitybean WHERE activityid=?", new String[]{activityId + ""});
            if(cursor != null && cursor.moveToFirst()){
                ret = readActivity(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

    /**
     * Purges ended activities first, then walks rows from highest priority down and returns the
     * first that passes three checks, without updating its display counters. Example at now =
     * 1000, with start 900, end 2000, displayTimes 3, alreadyDisplayTimes 1 and interval 300: the
     * row is chosen if lastDisplayTime is 600 (1000 - 600 = 400 >= 300) but skipped if it is 800
     * (200 < 300). Rows of equal priority come in no guaranteed order. Returns null when none
     * qualifies or on error.
     */
    public ProductActivityBean getOneActivity() {
        ProductActivityBean ret = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            deleteEndedActivities(db);
            Cursor cursor = db.rawQuery("SELECT * FROM productactivitybean ORDER BY priority DESC", null);
            long currentTime = System.currentTimeMillis() / 1000;
            while (cursor.moveToNext()) {
                // The camel-case names are lowercased to match the all-lowercase column names in
                // the table schema.
                long activityId = cursor.getLong(cursor.getColumnIndex("activityid".toLowerCase()));
                long displayInterval = cursor.getLong(cursor.getColumnIndex("displayInterval".toLowerCase()));
                long lastDisplayTime = cursor.getLong(cursor.getColumnIndex("lastDisplayTime".toLowerCase()));
                long displayTimes = cursor.getLong(cursor.getColumnIndex("displayTimes".toLowerCase()));
                long alreadyDisplayTimes = cursor.getLong(cursor.getColumnIndex("alreadyDisplayTimes".toLowerCase()));
                long startTime = cursor.getLong(cursor.getColumnIndex("startTime".toLowerCase()));
                long endTime = cursor.getLong(cursor.getColumnIndex("endTime".toLowerCase()));
                // Both ends of the display window are inclusive.
                if(currentTime >= startTime && currentTime <= endTime){
                    if(alreadyDisplayTimes >= displayTimes){
                        //活动显示次数已达上限，不再显示
                        Log.v("DatabaseHelper","activity:"+activityId+" show max times.");
                    }else{
                        //大于 display interval 之后才显示下一轮
                        if(currentTime - lastDisplayTime >= displayInterval){
                            ret = readActivity(cursor);
                            break;
                        } else{
                            Log.v("DatabaseHelper","activity:"+activityId+" display interval not enough.");
                        }
                    }
                } else{
                    Log.v("DatabaseHelper","activity:"+activityId+" not in indate.");
                }
            }
            cursor.close();
            db.close();
            if(ret == null) {
                Log.v("DatabaseHelper", "getOneActivity failed,no activity info meet the conditions!!");
            } else{
                Log.v("DatabaseHelper", "getOneActivity success!!name:"+ret.getName());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

    /**
     * Builds a bean from the cursor's current row, looking columns up by name so any SELECT *
     * column order works. The caller must already have moved the cursor onto a row.
     */
    private ProductActivityBean readActivity(Cursor cursor) {
        String activityImg = cursor.getString(cursor.getColumnIndex("activityImg".toLowerCase()));
        long displayInterval = cursor.getLong(cursor.getColumnIndex("displayInterval".toLowerCase()));
        long displayTimes = cursor.getLong(cursor.getColumnIndex("displayTimes".toLowerCase()));
        long duration = cursor.getLong(cursor.getColumnIndex("duration".toLowerCase()));
        long endTime = cursor.getLong(cursor.getColumnIndex("endTime".toLowerCase()));
        long activityId = cursor.getLong(cursor.getColumnIndex("activityid".toLowerCase()));
        String name = cursor.getString(cursor.getColumnIndex("name".toLowerCase()));
        long priority = cursor.getLong(cursor.getColumnIndex("priority".toLowerCase()));
        long startTime = cursor.getLong(cursor.getColumnIndex("startTime".toLowerCase()));
        long alreadyDisplayTimes = cursor.getLong(cursor.getColumnIndex("alreadyDisplayTimes".toLowerCase()));
        long lastDisplayTime = cursor.getLong(cursor.getColumnIndex("lastDisplayTime".toLowerCase()));
        long timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

        ProductActivityBean productActivityBean = new ProductActivityBean();
        productActivityBean.setActivityImg(activityImg);
        productActivityBean.setDisplayInterval(displayInterval);
        productActivityBean.setDisplayTimes(displayTimes);
        productActivityBean.setDuration(duration);
        productActivityBean.setEndTime(endTime);
        productActivityBean.setActivityId(activityId);
        productActivityBean.setName(name);
        productActivityBean.setPriority(priority);
        productActivityBean.setStartTime(startTime);
        productActivityBean.setAlreadyDisplayTimes(alreadyDisplayTimes);
        productActivityBean.setLastDisplayTime(lastDisplayTime);
        productActivityBean.setTimeStamp(timeStamp);
        return productActivityBean;
    }

    /**
     * Deletes activities whose endtime is before the current epoch second. The text parameter is
     * converted by the integer column's affinity, so the comparison is numeric.
     */
    private void deleteEndedActivities(SQLiteDatabase db) {
        try {
            db.execSQL("DELETE FROM productactivitybean WHERE endtime<?",new String[]{(System.currentTimeMillis() / 1000) + ""});

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
