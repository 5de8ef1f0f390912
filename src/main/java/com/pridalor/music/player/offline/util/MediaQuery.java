/*
 * Reads audio tracks, artists and albums from the MediaStore content provider and turns each
 * cursor row into the app's Music, Artist or Album beans. Every track query applies the same
 * rules: tracks of one minute or less and tracks whose file is missing are skipped, each kept
 * track gets a cover path from getAlbumCover, and unknown or empty titles and artists become a
 * localized string. Only getAllMusic reports progress through ListChangeNotifier while it reads.
 * Each method closes its cursor in finally, and the list methods print an exception and return
 * what they collected.
 */
package com.pridalor.music.player.offline.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pridalor.music.player.offline.bean.Album;
import com.pridalor.music.player.offline.bean.Artist;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.util.notifier.ListChangeNotifier;
import com.dobimobi.offline.music.player.R;

import java.io.File;
import java.util.ArrayList;

public final class MediaQuery {

    public static ArrayList<Music> getAllMusic(Context context) {

        ArrayList<Music> songlist = new ArrayList<Music>();
        int count = 0;

        Cursor cursor = null;

        try {
            // Passing null for the projection and the selection returns all columns of all audio
            // rows in external storage, ordered by the TITLE column.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.AudioColumns.TITLE);

            while (cursor.moveToNext()) {
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                // DURATION is in milliseconds, so 60000 is one minute: a 59000 ms or exactly 60000
                // ms track is skipped, and a 60001 ms track is kept.
                if (duration <= 60000) {
                    continue;
                }


                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                // The DATA column holds the file path; rows whose file no longer exists on disk
                // are dropped, and the path of a kept row becomes music.url.
                if (!new File(path).exists()) {
                    continue;
                }

                Music music = new Music();
                // 获取歌曲数据
                music.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); // 音乐id
                music.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)); // 音乐作者
                music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)); // 音乐标题
                // Lyrics are not read from the media store, so lrc starts as null.
                music.lrc = null;
                // 获取音乐封面
                int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                // Each kept track costs one extra provider query for its album cover.
                music.pic = getAlbumCover(context.getContentResolver(), albumId);
                music.url = path;

                // MediaStore reports missing tags as the literal <unknown>; both that and an empty
                // value are replaced with the app's localized unknown string.
                if (music.title.equals("<unknown>") || music.title.equals("")) {
                    music.title = context.getString(R.string.unknown);
                }
                if ("<unknown>".equals(music.author) || "".equals(music.author)) {
                    music.author = context.getString(R.string.unknown);
                }

                count ++;

                songlist.add(music);

                // Every 20 kept tracks, the whole list collected so far is passed to
                // notifyItemsAdded, not just the latest 20. With 45 kept tracks the notifier sees
                // lists of 20 and 40, and the last 5 arrive only through notifyQueryFinished.
                if (count == 20) {
                    ListChangeNotifier.getInstance().notifyItemsAdded(songlist);
                    count = 0;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Sent from finally, so listeners learn that the scan ended and get the list even when
            // the query failed or stopped early with an exception.
            ListChangeNotifier.getInstance().notifyQueryFinished(songlist);
        }

        return songlist;
    }

    /**
     * Looks up one album's ALBUM_ART path by querying the albums URI with the id appended. Returns
     * an empty string when the album has no row or the query throws, and logs the failure through
     * LogUtil.
     */
    private static String getAlbumCover(ContentResolver resolver, int albumId) {
        String albumCover = "";
        Cursor cursor = null;
        try {
            // For album id 12 the URI is the albums content URI followed by /12, which addresses
            // that single album row.
            Uri uri = Uri.parse(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString() + File.separator + albumId);
            cursor = resolver.query(uri, new String[]{MediaStore.Audio.Albums.ALBUM_ART}, null, null, null);
            // Only the first row is read, and its ALBUM_ART value is returned as the cursor gives
            // it.
            if (cursor.moveToNext()) {
                albumCover = cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.logError(albumId + " has no cover e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albumCover;
    }

    /**
     * Lists every artist ordered by ARTIST_KEY. No duration or file filter applies here, and an
     * empty name becomes the literal <unknown> rather than the localized string used for tracks.
     */
    public static ArrayList<Artist> getAllArtists(Context context) {

        ArrayList<Artist> artists = new ArrayList<Artist>();

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Artists.ARTIST_KEY);

            while (cursor.moveToNext()) {

                Artist artist = new Artist();
                artist.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                artist.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST)); // 音乐作者

                if (artist.name.equals("")) {
                    artist.name = "<unknown>";
                }

                artists.add(artist);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return artists;
    }

    /**
     * Lists every album ordered by ALBUM_KEY, taking the cover path straight from the ALBUM_ART
     * column instead of calling getAlbumCover. An empty album name becomes the literal <unknown>.
     */
    public static ArrayList<Album> getAllAlbums(Context context) {

        ArrayList<Album> albums = new ArrayList<Album>();

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Albums.ALBUM_KEY);

            while (cursor.moveToNext()) {

                Album album = new Album();
                album.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                album.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                album.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)); // 专辑作者
                album.pic = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)); // 音乐封面

                if (album.name.equals("")) {
                    album.name = "<unknown>";
                }

                albums.add(album);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return albums;
    }

    /**
     * Returns the tracks of one album sorted by TITLE_KEY, with the same duration, file and
     * unknown-name rules as getAllMusic but without notifier calls.
     */
    public static ArrayList<Music> getMusicByAlbum(Context context, String albumId) {

        ArrayList<Music> songlist = new ArrayList<Music>();

        Cursor cursor = null;

        try {
            // The album id is bound through the ? placeholder instead of being pasted into the
            // selection string.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, "album_id=?", new String[]{String.valueOf(albumId)}, MediaStore.Audio.Media.TITLE_KEY);

            while (cursor.moveToNext()) {
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                if (duration <= 60000) {
                    continue;
                }
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                if (!new File(path).exists()) {
                    continue;
                }

                Music music = new Music();
                // 获取歌曲数据
                music.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); // 音乐id
                music.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)); // 音乐作者
                music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)); // 音乐标题
                music.lrc = null;

                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                music.pic = getAlbumCover(context.getContentResolver(), id);
                music.url = path;

                if (music.title.equals("<unknown>") || music.title.equals("")) {
                    music.title = context.getString(R.string.unknown);
                }
                if ("<unknown>".equals(music.author) || "".equals(music.author)) {
                    music.author = context.getString(R.string.unknown);
                }

                songlist.add(music);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return songlist;
    }

    /**
     * Same as getMusicByAlbum, but selects rows whose artist_id equals the given id.
     */
    public static ArrayList<Music> getMusicByArtist(Context context, String artistId) {

        ArrayList<Music> songlist = new ArrayList<Music>();

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, "artist_id=?", new String[]{String.valueOf(artistId)}, MediaStore.Audio.Media.TITLE_KEY);

            while (cursor.moveToNext()) {
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                if (duration <= 60000) {
                    continue;
                }
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                if (!new File(path).exists()) {
                    continue;
                }

                Music music = new Music();
                // 获取歌曲数据
                music.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); // 音乐id
                music.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)); // 音乐作者
                music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)); // 音乐标题
                music.lrc = null;

                int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                music.pic = getAlbumCover(context.getContentResolver(), albumId);
                music.url = path;

                if (music.title.equals("<unknown>") || music.title.equals("")) {
                    music.title = context.getString(R.string.unknown);
                }
                if ("<unknown>".equals(music.author) || "".equals(music.author)) {
                    music.author = context.getString(R.string.unknown);
                }

                songlist.add(music);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return songlist;
    }

    /**
     * Finds tracks whose artist or title contains the query text, sorted by TITLE_KEY, with the
     * same filters as the other track queries.
     */
    public static ArrayList<Music> searchMusic(Context context, String query) {
        ArrayList<Music> songlist = new ArrayList<Music>();

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, "artist like ?"
                            + " OR " +
                            "title like ?",
                    new String[]{"%" + query + "%", "%" + query + "%"}, MediaStore.Audio.Media.TITLE_KEY);

            while (cursor.moveToNext()) {
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                if (duration <= 60000) {
                    continue;
                }
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                if (!new File(path).exists()) {
                    continue;
                }

                Music music = new Music();
                // 获取歌曲数据
                music.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); // 音乐id
                music.author = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)); // 音乐作者
                music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)); // 音乐标题
                music.lrc = null;

                int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                music.pic = getAlbumCover(context.getContentResolver(), albumId);
                music.url = path;

                if (music.title.equals("<unknown>") || music.title.equals("")) {
                    music.title = context.getString(R.string.unknown);
                }
                if ("<unknown>".equals(music.author) || "".equals(music.author)) {
                    music.author = context.getString(R.string.unknown);
                }

                songlist.add(music);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return songlist;
    }
}
