/*
 * Gives each user a separate SQLite database file named "service_" plus the user name plus ".db",
 * at schema version 1. No tables are created or upgraded here.
 */
package com.example.administrator.bangya.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//当前用户的本地数据库
public class ServiceData extends SQLiteOpenHelper {
    private static ServiceData instance;

    private ServiceData(Context context, String userName) {
        super(context, "service_" + userName + ".db", null, 1);
    }

    /**
     * Only the first call builds the helper, so a later call with another user name keeps the
     * first user's database. The application context is kept, so no Activity is held by the static
     * field.
     */
    public static synchronized void initializeInstance(Context context, String userName) {
        if (instance == null) {
            instance = new ServiceData(context.getApplicationContext(), userName);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
