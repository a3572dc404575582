/*
 * Opens a separate SQLite database named "city" holding one table, recentcity, with an
 * auto-increment id, a name of up to 40 characters and an integer date. onUpgrade is empty, so
 * raising version leaves the table unchanged.
 */
package com.elsaria.minerva.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityDatabaseHelper extends SQLiteOpenHelper {
    private static final String name = "city";
    private static final int version = 1;
    public CityDatabaseHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE IF NOT EXISTS recentcity(id integer primary key autoincrement,"
                + "name varchar(40),date integer)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
