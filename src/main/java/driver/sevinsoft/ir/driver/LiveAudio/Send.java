/*
 * One MediaRecorder acts as a toggle: the first tap records AAC audio into a new file in the
 * cache's voice folder, and the next tap stops, releases and shares that file. The share goes
 * through a FileProvider URI in a chooser. The recorder field is the whole state, so every exit
 * path nulls it and resets the button: a failed start, a failed stop, or leaving the screen.
 * Without the microphone permission a tap only asks for it, and a grant starts recording at once.
 */
package driver.sevinsoft.ir.driver.LiveAudio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.sevinsoft.ir.R;

import java.io.File;

/**
 * The drawer's share entry: records a voice message with the microphone and, when the recording
 * stops, hands it to the share sheet.
 */
public class Send extends AppCompatActivity {

    /**
     * Only this code is acted on in onRequestPermissionsResult; any other request code is ignored
     * there.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;

    /**
     * Non-null only while a recording runs; the click handler uses it to choose between starting
     * and stopping.
     */
    private MediaRecorder recorder;
    /**
     * Holds the latest recording. Each start uses a new timestamped name, so an earlier file is
     * never overwritten.
     */
    private File voiceFile;
    private Button recordButton;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        setTitle("ارسال پیام صوتی");

        recordButton = findViewById(R.id.button_record);
        statusText = findViewById(R.id.textView_record_status);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null)
                    startRecording();
                else
                    stopAndShare();
            }
        });
    }

    private void startRecording() {
        // Without permission this tap only asks for it; recording starts from
        // onRequestPermissionsResult once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        try {
            File dir = new File(getCacheDir(), "voice");
            // mkdirs returns false when the folder already exists, so its result is not checked.
            dir.mkdirs();
            voiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");

            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. A call out of order throws IllegalStateException, which the catch below
            // handles.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();

            recordButton.setText("توقف و ارسال");
            statusText.setText("در حال ضبط ...");
        } catch (Exception e) {
            Log.e("Send", e.toString());
            // Frees the partly set-up recorder and nulls the field, so the next tap tries to start
            // again instead of stopping.
            releaseRecorder();
            Toast.makeText(this, "ضبط صدا ممکن نیست", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopAndShare() {
        try {
            recorder.stop();
        } catch (Exception e) {
            // stopping right after the start leaves no usable recording
            Log.e("Send", e.toString());
            releaseRecorder();
            resetViews();
            return;
        }
        // stop has already finished the file. Releasing the recorder and resetting the views
        // returns the screen to idle before the chooser opens.
        releaseRecorder();
        resetViews();

        // getUriForFile throws IllegalArgumentException unless a provider with this authority
        // covers the voice folder under the cache directory.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", voiceFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/mp4");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets whichever app is picked in the chooser read the URI without a storage permission of
        // its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "ارسال پیام صوتی"));
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void resetViews() {
        recordButton.setText("ضبط");
        statusText.setText("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recording starts only when the first result is a grant. A refusal leaves the screen idle
        // and shows no message.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // leaving the screen while recording drops the recording
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                Log.e("Send", e.toString());
            }
            // Release and reset in every case. Coming back then shows an idle screen, and the next
            // tap starts a fresh recording.
            releaseRecorder();
            resetViews();
        }
    }
}
