/*
 * Keeps NewApp records in one table of the "newapps.db" database, which is created on first open.
 * The table has no key, so the stored list is replaced by calling clearApps and then addApp for
 * each record, and calling addApp alone keeps duplicates. getApps reads every row back into new
 * NewApp objects.
 */
package zendarel.allah.ramdan.photoframes.greetings.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the last downloaded new apps on the device, in one SQLite table.
 */
public class AppsStore extends SQLiteOpenHelper {

    public AppsStore(Context context) {
        super(context, "newapps.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE apps (name TEXT, icon TEXT, url TEXT)");
    }

    /**
     * The version passed to the constructor stays 1, so this is never called and the table keeps
     * its first schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<NewApp> getApps() {
        ArrayList<NewApp> apps = new ArrayList<NewApp>();
        Cursor cursor = getReadableDatabase().query("apps", new String[]{"name", "icon", "url"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            NewApp app = new NewApp();
            // Columns are read by index in the order of the projection above: name, icon, url.
            app.setName(cursor.getString(0));
            app.setIcon(cursor.getString(1));
            app.setUrl(cursor.getString(2));
            apps.add(app);
        }
        cursor.close();
        // The list is empty when the table has no rows.
        return apps;
    }

    public void clearApps() {
        getWritableDatabase().delete("apps", null, null);
    }

    public void addApp(NewApp app) {
        ContentValues values = new ContentValues();
        values.put("name", app.getName());
        values.put("icon", app.getIcon());
        values.put("url", app.getUrl());
        getWritableDatabase().insert("apps", null, values);
    }
}
