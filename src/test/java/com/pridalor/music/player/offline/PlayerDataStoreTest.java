/*
 * Robolectric tests of playlist creation, song add and remove, rename and delete on the
 * PlayerDataStore singleton. Each test works on its own playlist id, because the store is not
 * reset between tests and their order is not fixed.
 */
package com.pridalor.music.player.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.bean.Songlist;
import com.pridalor.music.player.offline.db.PlayerDataStore;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerDataStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a song with the given id and title, plus a path made from the title: "Seven" gives
     * /music/Seven.wav. No file is written there.
     */
    private static Music music(String id, String title) {
        Music music = new Music();
        music.id = id;
        music.title = title;
        music.author = "artist";
        music.url = "/music/" + title + ".wav";
        return music;
    }

    @Test
    public void playlistKeepsItsSongsUntilRemoved() {
        PlayerDataStore store = PlayerDataStore.getInstance();
        store.insertSonglist(context, "list1", "Road");
        store.addMusicToSonglist(context, "list1", music("7", "Seven"));
        store.addMusicToSonglist(context, "list1", music("8", "Eight"));

        // Removal goes by song id, not by title, so "7" removes "Seven" and leaves only "Eight".
        store.removeMusicFromSonglist(context, "list1", "7");

        ArrayList<Music> songs = store.getSonglistMusics(context, "list1");
        assertEquals(1, songs.size());
        assertEquals("Eight", songs.get(0).title);
    }

    @Test
    public void renameAndDeletePlaylist() {
        PlayerDataStore store = PlayerDataStore.getInstance();
        store.insertSonglist(context, "list2", "Old");
        store.updateSonglistTitle(context, "list2", "New");
        // The flag is combined over all playlists, so the check holds wherever list2 sits among
        // them.
        boolean renamed = false;
        for (Songlist list : store.getSonglists(context)) {
            renamed |= list.id.equals("list2") && list.title.equals("New");
        }
        assertTrue(renamed);

        store.deleteSonglist(context, "list2");
        for (Songlist list : store.getSonglists(context)) {
            // After deletion, no playlist may still carry the id.
            assertTrue(!list.id.equals("list2"));
        }
    }
}
