/*
 * Stand-in for the device's media store (authority "media"), which the host has not got. It lists
 * the audio files found under one folder, given as the "root" meta-data of its ProviderInfo: the
 * title is the file name, the album the folder's name and the artist the name of the folder above
 * it (the folder's own name for files right under the root); the duration is read from the file.
 * It answers queries for audio media, albums, one album by id and artists, with the caller's
 * selection and sort order, and a media scanner's request to scan a file or folder again.
 */
package com.pridalor.music.player.offline.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1;
    private static final int ALBUMS = 2;
    private static final int ALBUM = 3;
    private static final int ARTISTS = 4;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;
    private File root;

    public MediaStoreProvider() {
        matcher.addURI("media", "external/audio/media", MEDIA);
        matcher.addURI("media", "external/audio/albums", ALBUMS);
        matcher.addURI("media", "external/audio/albums/#", ALBUM);
        matcher.addURI("media", "external/audio/artists", ARTISTS);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        root = new File(info.metaData.getString("root"));
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE, artist_key TEXT)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, artist TEXT, album_art TEXT, UNIQUE (album, artist))");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER)");
        scan(root);
        return true;
    }

    /**
     * Brings the rows of a file, or of every file under a folder, in line with the disk.
     */
    private void scan(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File child : files) {
                scan(child);
            }
            return;
        }
        db.delete("audio", "_data = ?", new String[]{file.getAbsolutePath()});
        long duration = file.isFile() ? duration(file) : -1;
        if (duration >= 0) {
            add(file, duration);
        }
    }

    /**
     * MediaScannerConnection's "scan_file" call, with the path as its argument.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        scan(new File(arg));
        return new Bundle();
    }

    /**
     * Milliseconds, or -1 for a file that is not audio the JVM can read.
     */
    private static long duration(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return (long) (format.getFrameLength() * 1000.0 / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return -1;
        }
    }

    private void add(File file, long duration) {
        File folder = file.getParentFile();
        String album = folder.getName();
        String artist = folder.equals(root) ? album : folder.getParentFile().getName();
        String name = file.getName();
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;

        db.execSQL("INSERT OR IGNORE INTO artists (artist, artist_key) VALUES (?, ?)", new Object[]{artist, artist.toLowerCase()});
        long artistId = id("SELECT _id FROM artists WHERE artist = ?", artist);
        db.execSQL("INSERT OR IGNORE INTO albums (album, album_key, artist) VALUES (?, ?, ?)", new Object[]{album, album.toLowerCase(), artist});
        long albumId = id("SELECT _id FROM albums WHERE album = ? AND artist = ?", album, artist);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", title);
        values.put("title_key", title.toLowerCase());
        values.put("artist", artist);
        values.put("artist_id", artistId);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("duration", duration);
        db.insert("audio", null, values);
    }

    private long id(String sql, String... args) {
        try (Cursor cursor = db.rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case MEDIA:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case ALBUMS:
                return db.query("albums", projection, selection, selectionArgs, null, null, sortOrder);
            case ALBUM:
                return db.query("albums", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            case ARTISTS:
                return db.query("artists", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
