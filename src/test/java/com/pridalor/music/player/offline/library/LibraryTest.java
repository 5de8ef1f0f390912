/*
 * Drives the library screen, LocalMusicActivity, under Robolectric with a player running over a
 * temporary music folder. Each test taps tabs, rows, menus and dialogs through the Ui helpers. It
 * then checks the result through BridgeClient's current track and queue, the shared preferences
 * and PlayerDataStore. The folder yields three listed songs, "Morning Light", "Night Drive" and
 * "Paper Wings", under the artists Kite and Nova. Steps within a test run in order, because each
 * tap changes what is playing and the next assertion reads that state.
 */
package com.pridalor.music.player.offline.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dobimobi.offline.music.player.R;
import com.pridalor.music.player.offline.LocalMusicActivity;
import com.pridalor.music.player.offline.MainActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.host.Fixture;
import com.pridalor.music.player.offline.host.Ui;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.util.MediaQuery;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The library screens over a music folder, with the player running.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Gives each test a fresh root for its music folder, removed after the test, so no test sees
     * another's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Used as the Context for preferences, the data store, the media store and started-activity
     * shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in setUp only after the player has started.
     */
    private LocalMusicActivity library;

    /**
     * The order is fixed: reset the process state, start the player over a new folder, then build
     * the activity through create, start and resume, and settle before any test reads a list.
     */
    @Before
    public void setUp() throws Exception {
        Fixture.newProcess();
        Fixture.startPlayer(Fixture.musicFolder(tmp.getRoot()));
        library = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        Fixture.settle();
    }

    /**
     * Reads the title of the track the player reports as current, which is how each tap is checked
     * for what it played.
     */
    private String playing() {
        return BridgeClient.getInstance().getCurrentMusic().title;
    }

    @Test
    public void songsTabListsAndPlays() {
        // Tab 0 is the songs tab.
        RecyclerView songs = Ui.tab(library, 0);
        // The 20 s jingle is too short to be listed.
        assertEquals(3, Ui.count(songs));
        assertEquals("Morning Light", Ui.title(songs, 0));

        // Row 1 is the second song in list order, "Night Drive", so tapping it must make that the
        // current track.
        Ui.tapRow(songs, 1);
        assertEquals("Night Drive", playing());

        // The floating button sits inside the view pager's page, so it is looked up there rather
        // than on the activity.
        library.findViewById(R.id.viewPager).findViewById(R.id.floatBtn).performClick();
        Fixture.idle(500);
        // The play mode is stored as a string value under the "_music_mode_" key, and the playing
        // state is unchanged by the switch.
        assertEquals("_music_mode_random_", SharedPrefsUtil.getString(app, "_music_mode_", null));
        assertEquals("_music_playing_", BridgeClient.getInstance().getPlayState());
    }

    @Test
    public void artistsAlbumsAndFoldersOpenTheirSongs() throws Exception {
        // Artists Kite and Nova, albums Blue Hour and Open Sky, and the folders of those albums.
        String[][] expected = {{"Kite", "Paper Wings", "Morning Light"}, {"Blue Hour", "Morning Light", "Paper Wings"}, {"Blue Hour", "Morning Light"}};
        // Header views for tabs 0 to 3; titles[tab] is the header of the tab just selected and
        // titles[tab - 1] is the one before it, so each pass checks that the selection moved one
        // step.
        int[] titles = {R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4};
        // Tabs 1, 2 and 3 are artists, albums and folders. expected[tab - 1] holds the first row's
        // title, that row's first song, and the first song of the second row.
        for (int tab = 1; tab <= 3; tab++) {
            ((ViewPager) library.findViewById(R.id.viewPager)).setCurrentItem(tab);
            assertTrue(library.findViewById(titles[tab]).isSelected());
            assertFalse(library.findViewById(titles[tab - 1]).isSelected());
            // Each of these tabs shows two rows.
            RecyclerView list = Ui.tab(library, tab);
            assertEquals(2, Ui.count(list));
            assertEquals(expected[tab - 1][0], Ui.title(list, 0));

            Ui.tapRow(list, 0);
            // The row tap started a song-list screen; follow yields that activity so its list can
            // be tapped.
            Activity contents = Ui.follow(library);
            RecyclerView songs = contents.findViewById(R.id.recyclerView);
            assertEquals(expected[tab - 1][1], Ui.title(songs, 0));
            Ui.tapRow(songs, 0);
            assertEquals(expected[tab - 1][1], playing());
            // The folder tab stops here; expected[2] has only two entries, so the second-row step
            // would have no title to check.
            if (tab < 3) {
                // Handed the other row's intent, the screen plays from that row's songs.
                Ui.tapRow(list, 1);
                // The intent the library just started for row 1 is taken from the shadow and
                // handed to the already open contents screen. This reuses its `songs` list instead
                // of building a new activity.
                ReflectionHelpers.callInstanceMethod(contents, "onNewIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(library).getNextStartedActivity()));
                // Lets the screen reload its list for the new row before the tap reads it.
                Fixture.settle();
                Ui.tapRow(songs, 0);
                assertEquals(expected[tab - 1][2], playing());
            }
        }
    }

    @Test
    public void playlistsAreMadeRenamedOpenedAndDeleted() throws Exception {
        // Tab 4 is the playlists tab, which starts with only the default list.
        RecyclerView lists = Ui.tab(library, 4);
        assertEquals(1, Ui.count(lists));
        assertEquals(Ui.string(R.string.default_songlist), Ui.title(lists, 0));

        ((View) lists.getParent()).findViewById(R.id.floatBtn).performClick();
        // An empty name is refused with a toast and adds no row.
        Ui.answerDialog("");
        assertEquals(Ui.string(R.string.playlist_not_null), Ui.lastToast());
        assertEquals(1, Ui.count(lists));

        ((View) lists.getParent()).findViewById(R.id.floatBtn).performClick();
        Ui.answerDialog("Road");
        assertEquals(2, Ui.count(lists));

        // Renames row 1, the list just made, through its overflow menu.
        Ui.menu(lists, 1, R.id.menu_rename);
        Ui.answerDialog("Night road");
        Fixture.settle();
        assertEquals("Night road", Ui.title(lists, 1));

        // Songs added from the songs tab show in the list, play from it and can be taken out.
        for (int row : new int[]{2, 0}) {
            Ui.menu(Ui.tab(library, 0), row, R.id.menu_add_songlist);
            // The chooser dialog's list is fetched first and settled after, so the list is filled
            // before row 1 is tapped.
            RecyclerView choices = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
            Fixture.settle();
            Ui.tapRow(choices, 1);
            Fixture.settle();
        }
        // Opens "Night road", the renamed list at row 1.
        Ui.tapRow(lists, 1);
        Activity contents = Ui.follow(library);
        RecyclerView songs = contents.findViewById(R.id.recyclerView);
        assertEquals(2, Ui.count(songs));
        Ui.tapRow(songs, 0);
        assertEquals("Paper Wings", playing());
        // Deleting row 0 removes "Paper Wings", so "Morning Light" moves up to row 0.
        Ui.menu(songs, 0, R.id.menu_delete);
        assertEquals(1, Ui.count(songs));
        // The row that moved up plays itself.
        Ui.tapRow(songs, 0);
        assertEquals("Morning Light", playing());

        // Opened again on the favourites, the screen plays and deletes from them.
        PlayerDataStore.getInstance().addMusicToSonglist(app, "0x0x0x0x0x0x0x0x", MediaQuery.getAllMusic(app).get(1));
        // The screen is told which list to show only through the "id" extra.
        Intent favourites = new Intent().putExtra("id", "0x0x0x0x0x0x0x0x");
        ReflectionHelpers.callInstanceMethod(contents, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, favourites));
        Fixture.settle();
        Ui.tapRow(songs, 0);
        assertEquals("Night Drive", playing());
        Ui.menu(songs, 0, R.id.menu_delete);
        assertEquals(0, Ui.count(songs));

        // Deleting row 1 removes the "Night road" list from both the view and the store, leaving
        // the default list.
        Ui.menu(lists, 1, R.id.menu_delete);
        Fixture.settle();
        assertEquals(1, Ui.count(lists));
        assertEquals(1, PlayerDataStore.getInstance().getSonglists(app).size());
    }

    @Test
    public void songMenuActions() throws Exception {
        RecyclerView songs = Ui.tab(library, 0);
        // The play item on row 0 plays "Morning Light".
        Ui.menu(songs, 0, R.id.menu_play);
        assertEquals("Morning Light", playing());

        // Play-next on row 2 puts "Paper Wings" right after the playing track, at queue index 1.
        Ui.menu(songs, 2, R.id.menu_next_play);
        assertEquals("Paper Wings", BridgeClient.getInstance().getPlaylist().get(1).title);
        // Add-to-queue on row 1 appends "Night Drive" at the end.
        Ui.menu(songs, 1, R.id.menu_add_play);
        List<Music> queue = BridgeClient.getInstance().getPlaylist();
        assertEquals("Night Drive", queue.get(queue.size() - 1).title);

        // A playlist made from the song's menu holds the song.
        Ui.menu(songs, 1, R.id.menu_add_songlist);
        // The create entry in the add-to-playlist dialog asks for a name. Answering "Mix" makes a
        // list at index 1, after the default list, holding the song from row 1.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.layoutCreate).performClick();
        Ui.answerDialog("Mix");
        String mix = PlayerDataStore.getInstance().getSonglists(app).get(1).id;
        assertEquals("Night Drive", PlayerDataStore.getInstance().getSonglistMusics(app, mix).get(0).title);

        Ui.menu(songs, 0, R.id.menu_share);
        // The share intent is taken from the application shadow.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        // The file path is read before the delete, so the file's removal and the media store row
        // can be checked afterwards.
        String path = MediaQuery.getAllMusic(app).get(1).url;
        Ui.menu(songs, 1, R.id.menu_delete);
        assertFalse(new File(path).exists());
        // The list shrinks at once, before the media store catches up.
        assertEquals(2, Ui.count(songs));
        // The media scanner tells the media store, which drops the file.
        int rows = 1;
        // Settles up to 30 times until the media store has no row for the path. Because rows
        // starts at 1, the loop runs at least once, and the assertion after it fails if the row
        // outlives all 30 tries.
        for (int i = 0; i < 30 && rows > 0; i++) {
            Fixture.settle();
            // try-with-resources closes each cursor before the next query.
            try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, "_data = ?", new String[]{path}, null)) {
                rows = row.getCount();
            }
        }
        assertEquals(0, rows);
        // The rows left play themselves, from the list shown.
        Ui.tapRow(songs, 1);
        assertEquals("Paper Wings", playing());
        assertEquals(2, BridgeClient.getInstance().getPlaylist().size());
    }

    @Test
    public void searchListsPlaysAndBacksOut() throws Exception {
        // Opens the search field; it must become visible before text can be entered.
        library.onSearch(library.findViewById(R.id.search));
        EditText field = library.findViewById(R.id.searchText);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("drive");
        // Firing IME_ACTION_SEARCH runs the query for "drive", which matches one song.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Fixture.settle();

        RecyclerView results = library.findViewById(R.id.searchRecycler);
        assertEquals(1, Ui.count(results));
        Ui.tapRow(results, 0);
        assertEquals("Night Drive", playing());

        // The first back only hides the search field; the second leaves the library and starts
        // MainActivity.
        library.onButtonBack(null);
        assertEquals(View.GONE, field.getVisibility());
        library.onButtonBack(null);
        assertEquals(MainActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }
}
