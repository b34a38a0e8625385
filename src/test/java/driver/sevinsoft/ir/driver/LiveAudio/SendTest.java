/*
 * Runs the voice-message flow under Robolectric. A driver signs in to a fresh CompanyServer, and
 * the drawer's nav_share item starts Send. Send is then built from that same intent. Two clicks on
 * its record button start and stop a recording, and stopping offers the recorded file to a
 * chooser. The server belongs to the test instance and is stopped in stop() after each test.
 */
package driver.sevinsoft.ir.driver.LiveAudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.SignedInMenu;
import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * JUnit 4 makes a new instance for every test method, so each test starts its own server and
     * stop() ends only that one.
     */
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    /** Drawer nav_share opens the voice message screen, which records and hands the recording to the share sheet. */
    @Test
    public void voiceMessageIsRecordedAndShared() {
        MenuActivity menu = SignedInMenu.open(server, "driver1", "1234");
        SignedInMenu.drawer(menu, R.id.nav_share);
        // The drawer does not show Send; it starts it. The started intent is captured so that Send
        // is built from exactly that intent and its extras.
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(Send.class.getName(), open.getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before Send is set up, so every lifecycle step and the first
        // click already see RECORD_AUDIO as allowed.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Send send = Robolectric.buildActivity(Send.class, open).setup().get();
        Button record = send.findViewById(R.id.button_record);
        // The first click starts recording, and the status text must switch at once. The second
        // click below stops the recording and hands the file on.
        record.performClick();
        assertEquals("در حال ضبط ...", ((TextView) send.findViewById(R.id.textView_record_status)).getText().toString());
        record.performClick();

        // Stopping starts a chooser, not ACTION_SEND directly. The real send intent is nested in
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/mp4", share.getType());
        Uri voice = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.sevinsoft.ir.fileprovider", voice.getAuthority());
        // The path is passed as the assertion message, so a failure shows the actual name. A
        // matching example is /voice/voice_12345.m4a under the FileProvider authority checked
        // above.
        assertTrue(voice.getPath(), voice.getPath().matches("/voice/voice_[0-9]+\\.m4a"));
        // After the recording is stopped and shared, the button shows its idle label again.
        assertEquals("ضبط", record.getText().toString());
    }
}
