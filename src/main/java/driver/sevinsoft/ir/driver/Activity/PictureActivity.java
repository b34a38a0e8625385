package driver.sevinsoft.ir.driver.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Objection pictures of the current order (pref IDMOSHTARI), taken with the camera or picked from
 * the gallery. They are kept in the app's files under pictures/<order id>/ and listed here.
 */
public class PictureActivity extends AppCompatActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private File pictureDir;
    private File cameraFile;
    private LinearLayout pictureList;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);

        int customerId = new PrefsHelper().getInt(this, "IDMOSHTARI");
        setTitle("تصاویر سفارش " + customerId);
        pictureDir = new File(getFilesDir(), "pictures/" + customerId);
        pictureDir.mkdirs();

        pictureList = findViewById(R.id.layout_pictures);
        countText = findViewById(R.id.textView_picture_count);
        Button cameraButton = findViewById(R.id.button_picture_camera);
        Button galleryButton = findViewById(R.id.button_picture_gallery);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "انتخاب تصویر"), REQUEST_GALLERY);
            }
        });

        showPictures();
    }

    private void takePicture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        try {
            cameraFile = new File(pictureDir, System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Log.e("PictureActivity", e.toString());
            Toast.makeText(this, "دوربین در دسترس نیست", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // a cancelled capture leaves an empty file behind
            if (resultCode != RESULT_OK && cameraFile != null)
                cameraFile.delete();
        } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(new File(pictureDir, System.currentTimeMillis() + ".jpg"));
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                out.close();
                in.close();
            } catch (Exception e) {
                Log.e("PictureActivity", e.toString());
                Toast.makeText(this, "تصویر ذخیره نشد", Toast.LENGTH_SHORT).show();
            }
        }
        showPictures();
    }

    private void showPictures() {
        pictureList.removeAllViews();
        File[] files = pictureDir.listFiles();
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        int count = 0;
        for (File file : files) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null)
                continue;
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(0, 8, 0, 8);
            imageView.setImageBitmap(bitmap);
            pictureList.addView(imageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            count++;
        }
        countText.setText("تعداد تصاویر : " + count);
    }
}
