/*
 * Hosts the scan by handing the launching intent and any saved state to one CaptureManager, which
 * then owns the camera, decoding and the result. Every lifecycle, permission and save-state
 * callback is forwarded to that same manager after the super call. onCreate must run first,
 * because it creates the manager that all later callbacks use.
 */
package driver.sevinsoft.ir.driver.Activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.sevinsoft.ir.R;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The barcode scanner screen that IntentIntegrator.setCaptureActivity opens: zxing-android-embedded's
 * CaptureManager and DecoratedBarcodeView under a toolbar. The result goes back to the caller's
 * onActivityResult, where IntentIntegrator.parseActivityResult reads it.
 */
public class ToolbarCaptureActivity extends AppCompatActivity {

    /**
     * Set in onCreate. Every later callback dereferences it, which relies on the lifecycle always
     * running onCreate first.
     */
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_capture);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("اسکن بارکد");
        setSupportActionBar(toolbar);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);

        capture = new CaptureManager(this, barcodeScannerView);
        // Reads the scan options from the launching intent; savedInstanceState lets the manager
        // pick up its state again after the activity is recreated.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // Begins decoding; it comes after initializeFromIntent so that the options from the intent
        // are already in place.
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees the key first. The default handling, such as back, runs only when
        // the scanner view returns false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
