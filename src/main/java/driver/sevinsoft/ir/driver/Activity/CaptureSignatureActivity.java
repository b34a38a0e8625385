package driver.sevinsoft.ir.driver.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.database.AppDatabaseHelper;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import java.io.ByteArrayOutputStream;

/**
 * The customer signs on the screen. The signature is stored as Base64 PNG in
 * tblmoshtari.emza_moshtari of the order under pref IDMOSHTARI, and the pickup then continues at
 * Nfc (card or tag, and sending the order).
 */
public class CaptureSignatureActivity extends AppCompatActivity {

    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_signature);
        setTitle("امضاء مشتری");

        signatureView = new SignatureView(this);
        FrameLayout pad = findViewById(R.id.signature_pad);
        pad.addView(signatureView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Button saveButton = findViewById(R.id.button_emza_sabt);
        Button clearButton = findViewById(R.id.button_emza_pak);
        Button cancelButton = findViewById(R.id.button_emza_enseraf);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSignature(signatureView.toBitmap());
                startActivity(new Intent(CaptureSignatureActivity.this, Nfc.class));
                finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void saveSignature(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        ContentValues values = new ContentValues();
        values.put("emza_moshtari", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));

        int customerId = new PrefsHelper().getInt(this, "IDMOSHTARI");
        SQLiteDatabase database = new AppDatabaseHelper(this).getWritableDatabase();
        database.update("tblmoshtari", values, "id_moshtari=?", new String[]{String.valueOf(customerId)});
        database.close();
    }

    /**
     * Draws the finger's strokes in black on white.
     */
    static class SignatureView extends View {

        private final Path path = new Path();
        private final Paint paint = new Paint();

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    invalidate();
                    return true;
                default:
                    return false;
            }
        }

        void clear() {
            path.reset();
            invalidate();
        }

        Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
