/*
 * Keeps the chosen games in one SQLite table with an autoincrement id beside the name, package and
 * icon columns. SQLiteOpenHelper opens games.db on the first getReadableDatabase or
 * getWritableDatabase call and runs onCreate once for a new file. addGame inserts a row on every
 * call without checking what is already stored, isPackageAvailable tells whether a package is
 * present, and deleteGame removes every row that has the given name.
 */
package com.lormebex.threehundredxgame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormebex.threehundredxgame.model.GameInfo;

/**
 * SQLite table of the games the user picked in AddGame: name, package and icon data URI.
 */
public class GameDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "games.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which is empty, so a schema
     * change would need migration code there.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_GAMES = "games";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PACKAGE = "package";
    public static final String COLUMN_ICON = "icon";

    public GameDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_GAMES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, " + COLUMN_PACKAGE + " TEXT, " + COLUMN_ICON + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version, so there is nothing to migrate.
    }

    public boolean isPackageAvailable(String packageName) {
        // The package name is bound to the ? placeholder rather than joined into the SQL text, and
        // try-with-resources closes the cursor once it has been counted.
        try (Cursor cursor = getReadableDatabase().query(TABLE_GAMES, new String[]{COLUMN_PACKAGE},
                COLUMN_PACKAGE + " = ?", new String[]{packageName}, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }

    public void addGame(GameInfo gameInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, gameInfo.getAppName());
        values.put(COLUMN_PACKAGE, gameInfo.getPackageName());
        values.put(COLUMN_ICON, gameInfo.getAppIcon());
        getWritableDatabase().insert(TABLE_GAMES, null, values);
    }

    /**
     * Deletes by app name alone, since AppInfoAdapter passes only the name.
     */
    public void deleteGame(GameInfo gameInfo) {
        getWritableDatabase().delete(TABLE_GAMES, COLUMN_NAME + " = ?", new String[]{gameInfo.getAppName()});
    }
}
