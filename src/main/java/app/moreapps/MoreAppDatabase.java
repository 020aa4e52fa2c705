/*
 * Keeps a local SQLite table of promoted app entries and turns its rows back into MoreAppInfo
 * objects. The helper creates the single table on first open, insertMoreApp writes one row per
 * call, and getAllMoreApps reads every row in one pass. Both methods open the shared database
 * field themselves and close it in finally, so callers need no separate open or close step. Errors
 * are printed and reported by a 0 result or a shorter list rather than thrown.
 */
package app.moreapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.MoreAppInfo;

import java.util.ArrayList;

public class MoreAppDatabase extends SQLiteOpenHelper {

    private static final String  TBL_MORE_APP           = "TBL_MORE_APP";
    private static final String  F_ID                   = "MA_ID";
    private static final String  F_ASSIGN_PACKAGE       = "MA_ASSIGN_PACKAGE";
    private static final String  F_APP_NAME             = "MA_APP_NAME";
    private static final String  F_APP_PACKAGE          = "MA_APP_PACKAGE";
    private static final String  F_APP_LINK             = "MA_APP_LINK";
    private static final String  F_APP_ICON             = "MA_APP_ICON";
    private static final String  F_PRIORITY_ID          = "MA_PRIORITY_ID";
    private static final String  F_DESCRIPTION          = "MA_DESCRIPTION";
    private static final String  F_ENTRY_DATE	        = "MA_ENTRY_DATE";


    /**
     * Name and version are handed to SQLiteOpenHelper; raising the version calls onUpgrade, which
     * does nothing here, so an existing table keeps its old columns.
     */
    private static final String APPLICATION_DATABASE    ="VIDEO_DB";
    private static final int DATABASE_VERSION           = 1;
    /**
     * Shared by both methods; each call reassigns it and closes it before returning, so it is not
     * usable between calls.
     */
    public SQLiteDatabase       database;

    public MoreAppDatabase(Context ctx) {
        super(ctx, APPLICATION_DATABASE, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except the id is varchar, so priority and entry date are stored and read
        // back as text.
        db.execSQL("create table " + TBL_MORE_APP + " ( "
           + F_ID + " integer primary key, "
           + F_ASSIGN_PACKAGE + " varchar, "
           + F_APP_NAME + " varchar, "
           + F_APP_PACKAGE + " varchar, "
           + F_APP_LINK + " varchar, "
           + F_APP_ICON + " varchar, "
           + F_PRIORITY_ID + " varchar, "
           + F_DESCRIPTION + " varchar, "
           + F_ENTRY_DATE + " varchar"
           + " );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns 1 when insert reports a row id above 0 and 0 otherwise; since the id is the integer
     * primary key it becomes the row id, so id 5 gives 1, while a duplicate id makes insert return
     * -1 and gives 0.
     */
    public int insertMoreApp(int id,String assignPackage,String appName,String appPackage,String appLink,String appIcon,String proirityId,String description,String date) {
        int ret=0;
        try {
            database = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(F_ID, id);
            values.put(F_ASSIGN_PACKAGE, assignPackage);
            values.put(F_APP_NAME, appName);
            values.put(F_APP_PACKAGE, appPackage);
            values.put(F_APP_LINK, appLink);
            values.put(F_APP_ICON, appIcon);
            values.put(F_PRIORITY_ID, proirityId);
            values.put(F_DESCRIPTION, description);
            values.put(F_ENTRY_DATE, date);


            // insert returns -1 instead of throwing on a constraint failure, so that case reaches
            // the comparison rather than the catch.
            ret = (database.insert(TBL_MORE_APP,
                    null, values)>0)?1:0;
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        } finally {
            database.close();
        }
        return ret;

    }



    public ArrayList<MoreAppInfo> getAllMoreApps() {
        ArrayList<MoreAppInfo> moreAppList = new ArrayList<MoreAppInfo>();

        try {
            database = this.getWritableDatabase();
            moreAppList.clear();
            Cursor cursor = database.rawQuery(" select * from "+ TBL_MORE_APP, null);
            // an empty table has no first row to read
            if (cursor.moveToFirst()) {
                do {
                    MoreAppInfo moreApp = new MoreAppInfo();
                    // Columns are looked up by name, so these constants must match the ones used
                    // in onCreate.
                    moreApp.id = cursor.getInt(cursor.getColumnIndex(F_ID));
                    // A null text column becomes an empty string, so a row inserted with a null
                    // assign package reads back as "" and consumers never see null.
                    moreApp.assignPackage = (cursor.getString(cursor.getColumnIndex(F_ASSIGN_PACKAGE)) != null) ? cursor.getString(cursor.getColumnIndex(F_ASSIGN_PACKAGE)) : "";
                    moreApp.appName= (cursor.getString(cursor.getColumnIndex(F_APP_NAME)) != null) ? cursor.getString(cursor.getColumnIndex(F_APP_NAME)) : "";
                    moreApp.appPackage = (cursor.getString(cursor.getColumnIndex(F_APP_PACKAGE)) != null) ? cursor.getString(cursor.getColumnIndex(F_APP_PACKAGE)) : "";
                    moreApp.appLink = (cursor.getString(cursor.getColumnIndex(F_APP_LINK)) != null) ? cursor.getString(cursor.getColumnIndex(F_APP_LINK)) : "";
                    moreApp.appIcon = (cursor.getString(cursor.getColumnIndex(F_APP_ICON)) != null) ? cursor.getString(cursor.getColumnIndex(F_APP_ICON)) : "";
                    moreApp.priorityId = (cursor.getString(cursor.getColumnIndex(F_PRIORITY_ID)) != null) ? cursor.getString(cursor.getColumnIndex(F_PRIORITY_ID)) : "";
                    moreApp.description = (cursor.getString(cursor.getColumnIndex(F_DESCRIPTION)) != null) ? cursor.getString(cursor.getColumnIndex(F_DESCRIPTION)) : "";
                    moreApp.entryDate = (cursor.getString(cursor.getColumnIndex(F_ENTRY_DATE)) != null) ? cursor.getString(cursor.getColumnIndex(F_ENTRY_DATE)) : "";

                    moreAppList.add(moreApp);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        // The list is empty for an empty table or for an error before the first row, and holds
        // only the rows read so far if an error occurs mid-loop.
        return moreAppList;
    }

}
