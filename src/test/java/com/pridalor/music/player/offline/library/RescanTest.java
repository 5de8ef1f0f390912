/*
 * Runs the rescan screen over a music folder in external storage. It is built once before
 * Fixture.startPlayer, when it shows no result, and once after a new Dawn.wav is written into the
 * folder. The test then waits for the scan to finish and checks its percentage, circle progress,
 * file count and last path, and that "Dawn" reaches MediaQuery. Finally it clicks the state label
 * to start and then stop a scan, which resets the circle to 0.
 */
package com.pridalor.music.player.offline.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.dobimobi.offline.music.player.R;
import com.pridalor.music.player.offline.RescanActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.host.Fixture;
import com.pridalor.music.player.offline.host.Host;
import com.pridalor.music.player.offline.host.Ui;
import com.pridalor.music.player.offline.util.MediaQuery;
import com.pridalor.music.player.offline.view.CircleProgress;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RescanTest {

    @Test
    public void rescanFindsNewFilesAndToggles() throws Exception {
        // Resets the process state before anything touches storage or builds a screen.
        Fixture.newProcess();
        File storage = Environment.getExternalStorageDirectory();
        // The files go in the real external storage directory, where the rescan screen looks.
        Fixture.musicFolder(storage);
        // Without the storage permissions the screen asks for them and scans nothing.
        RescanActivity denied = Robolectric.buildActivity(RescanActivity.class).setup().get();
        Fixture.settle();
        assertEquals("", ((TextView) denied.findViewById(R.id.resultNum)).getText().toString());
        Fixture.startPlayer(storage);
        Host.writeWav(new File(storage, "Nova/Blue Hour/Dawn.wav"), 75);

        RescanActivity rescan = Robolectric.buildActivity(RescanActivity.class).setup().get();
        TextView state = rescan.findViewById(R.id.scanState);
        // Settles up to 20 times until the state label shows the start label again, which marks
        // the scan as ended. One further settle follows.
        for (int i = 0; i < 20 && !state.getText().toString().equals(Ui.string(R.string.start_scan)); i++) {
            Fixture.settle();
        }
        Fixture.settle();

        assertEquals("100%", ((TextView) rescan.findViewById(R.id.scanProgress)).getText().toString());
        // The circle's progress is read through reflection from its "progress" field.
        assertEquals(100, (int) ReflectionHelpers.getField(rescan.findViewById(R.id.circleProgress), "progress"));
        // The scan must count five files, including the new Dawn.wav.
        assertEquals("5", ((TextView) rescan.findViewById(R.id.resultNum)).getText().toString());
        assertTrue(((TextView) rescan.findViewById(R.id.scanPath)).getText().toString().endsWith(".wav"));
        boolean found = false;
        for (Music music : MediaQuery.getAllMusic(RuntimeEnvironment.getApplication())) {
            found |= music.title.equals("Dawn");
        }
        assertTrue(found);

        // The first click starts a scan and shows the stop label; the second stops it and puts the
        // circle back to 0.
        state.performClick();
        assertEquals(Ui.string(R.string.stop_scan), state.getText().toString());
        state.performClick();
        assertEquals(Ui.string(R.string.start_scan), state.getText().toString());
        assertEquals(0, (int) ReflectionHelpers.getField((CircleProgress) rescan.findViewById(R.id.circleProgress), "progress"));
    }
}
