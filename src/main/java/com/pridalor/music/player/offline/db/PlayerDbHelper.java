/*
 * Opens player.db at schema version 1 and creates the SONGLIST and MENU tables when the database
 * is first made.
 */
package com.pridalor.music.player.offline.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayerDbHelper extends SQLiteOpenHelper {

    public PlayerDbHelper(Context context)
    {
        super(context, "player.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Only SONGLIST.id is UNIQUE. MENU has no key, so duplicate songs within a playlist are
        // kept out only by the check in PlayerDataStore.addMusicToSonglist.
        db.execSQL("create table if not exists SONGLIST(id varchar(100) UNIQUE, title varchar(100))");
        db.execSQL("create table if not exists MENU(menu_id varchar(100), id varchar(100), author varchar(100), title varchar(100), lrc varchar(100), pic varchar(100), url varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

}
