/*
 * Lazily created singleton over the SQLite tables SONGLIST and MENU. SONGLIST holds playlist ids
 * and titles. MENU holds one row per song per playlist, with a copy of the song's fields.
 * insertSonglist, updateSonglistTitle, deleteSonglist and removeMusicFromSonglist let database
 * exceptions propagate. addMusicToSonglist and the two readers catch them and print the stack
 * trace.
 */
package com.pridalor.music.player.offline.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.bean.Songlist;

import java.util.ArrayList;

public class PlayerDataStore {

    private PlayerDbHelper helper = null;
    private static PlayerDataStore instance = null;

    private PlayerDataStore()
    {
    }

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static PlayerDataStore getInstance() {
        if (instance == null) {
            synchronized (PlayerDataStore.class) {
                if (instance == null) {
                    instance = new PlayerDataStore();
                }
            }
        }
        return instance;
    }

    /**
     * The helper is built from the Context of the first call and kept; the contexts passed by
     * later calls are ignored.
     */
    private PlayerDbHelper getHelper(Context context) {
        if (helper == null) {
            helper = new PlayerDbHelper(context);
        }
        return helper;
    }

    public void insertSonglist(Context context, String id, String title) {
        SQLiteDatabase db = getHelper(context).getWritableDatabase();
        // "or ignore" together with the UNIQUE id column means a repeated id leaves the existing
        // row and its title unchanged.
        db.execSQL("insert or ignore into SONGLIST(id, title) values(?,?)", new String[]{id, title});
    }

    public ArrayList<Songlist> getSonglists(Context context) {
        ArrayList<Songlist> list = new ArrayList<Songlist>();
        Cursor c = null;

        try {
            SQLiteDatabase db = getHelper(context).getReadableDatabase();
            // Columns are read by name through getColumnIndex, so their order in the table does
            // not matter.
            c = db.rawQuery("select * from SONGLIST", null);

            while (c.moveToNext()) {
                Songlist item = new Songlist();
                item.id = c.getString(c.getColumnIndex("id"));
                item.title = c.getString(c.getColumnIndex("title"));

                list.add(item);
            }
        } catch (Exception e) {
            // On error, the method returns the playlists read before the failure, or an empty
            // list.
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return list;
    }

    public void updateSonglistTitle(Context context, String id, String title) {
        SQLiteDatabase db = getHelper(context).getWritableDatabase();
        db.execSQL("update SONGLIST set title=? where id=?", new String[]{title, id});
    }

    public void deleteSonglist(Context context, String id) {
        SQLiteDatabase db = getHelper(context).getWritableDatabase();
        db.execSQL("delete from SONGLIST where id=?", new String[]{id});

        // The playlist's MENU rows are deleted with it, so no song stays linked to an id that no
        // longer exists.
        db.execSQL("delete from MENU where menu_id=?", new String[]{id});
    }

    public void addMusicToSonglist(Context context, String listId, Music item) {
        Cursor c = null;
        boolean valid = false;

        try {
            SQLiteDatabase db = getHelper(context).getReadableDatabase();
            // Duplicate check: if a row with song id "7" already exists in playlist "abc", the
            // count is 1, valid stays false and no insert is made.
            c = db.rawQuery("select * from MENU where id=? and menu_id=?", new String[]{item.id, listId});

            if (c.getCount() <= 0) valid = true;
        } catch (Exception e) {
            e.printStackTrace();
            // If the check itself throws, valid is still set to true, so the insert is attempted
            // anyway.
            valid = true;
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
                e.printStackTrace();
                // a failed close skips the insert
                return;
            }
        }

        try {
            if (valid) {
                SQLiteDatabase db = getHelper(context).getWritableDatabase();
                // The first placeholder is menu_id, taken from listId; the rest are copied from
                // the Music fields, in the order of the column list.
                db.execSQL("insert into MENU(menu_id, id, author, title, lrc, pic, url) values(?,?,?,?,?,?,?)", new String[]{listId, item.id, item.author, item.title, item.lrc, item.pic, item.url});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void removeMusicFromSonglist(Context context, String listId, String musicId) {
        SQLiteDatabase db = getHelper(context).getWritableDatabase();
        // Only rows matching both ids are deleted; other playlists holding the same song keep it.
        db.execSQL("delete from MENU where menu_id=? and id=?", new String[]{listId, musicId});
    }

    public ArrayList<Music> getSonglistMusics(Context context, String listId) {
        ArrayList<Music> list = new ArrayList<Music>();
        Cursor c = null;

        try {
            SQLiteDatabase db = getHelper(context).getReadableDatabase();
            // There is no ORDER BY, so the songs come back in whatever order SQLite returns the
            // rows.
            c = db.rawQuery("select * from MENU where menu_id=?", new String[]{listId});

            while (c.moveToNext()) {
                Music item = new Music();
                item.id = c.getString(c.getColumnIndex("id"));
                item.author = c.getString(c.getColumnIndex("author"));
                item.title = c.getString(c.getColumnIndex("title"));
                item.lrc = c.getString(c.getColumnIndex("lrc"));
                item.pic = c.getString(c.getColumnIndex("pic"));
                item.url = c.getString(c.getColumnIndex("url"));

                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return list;
    }

}
