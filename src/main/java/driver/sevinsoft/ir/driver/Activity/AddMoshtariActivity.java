package driver.sevinsoft.ir.driver.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.database.AppDatabaseHelper;
import driver.sevinsoft.ir.driver.database.DataAccess;

/**
 * Adds a customer order to tblmoshtari (from the referral list's button), or edits the name,
 * phone, mobile, address and note of an existing one (from MoshtariFragment, which sends
 * SENDER_KEY "MyFragment", ID_ORDER_KEY and the current values).
 */
public class AddMoshtariActivity extends AppCompatActivity {

    private EditText nameInput, telInput, mobailInput, adressInput, descriptionInput;
    private Button saveButton, cancelButton;
    private boolean editMode;
    private int idOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_moshtari);

        nameInput = findViewById(R.id.editText_name_moshtari);
        telInput = findViewById(R.id.editText_tel_moshtari);
        mobailInput = findViewById(R.id.editText_mobail_moshtari);
        adressInput = findViewById(R.id.editText_adress_moshtari);
        descriptionInput = findViewById(R.id.editText_tozihat_moshtari);
        saveButton = findViewById(R.id.button_add_moshtari_sabt);
        cancelButton = findViewById(R.id.button_add_moshtari_enseraf);

        Intent intent = getIntent();
        editMode = "MyFragment".equals(intent.getStringExtra("SENDER_KEY"));
        if (editMode) {
            setTitle("ویرایش مشتری");
            idOrder = intent.getIntExtra("ID_ORDER_KEY", 0);
            nameInput.setText(intent.getStringExtra("NAME_KEY"));
            telInput.setText(intent.getStringExtra("TEL_KEY"));
            mobailInput.setText(intent.getStringExtra("MOBAIL_KEY"));
            adressInput.setText(intent.getStringExtra("ADRESS_KEY"));
            descriptionInput.setText(intent.getStringExtra("DESCRIPTIN_KEY"));
        } else {
            setTitle("افزودن مشتری");
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode)
                    updateCustomer();
                else
                    insertCustomer();
                Toast.makeText(getApplicationContext(), "ثبت شد", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateCustomer() {
        ContentValues values = new ContentValues();
        values.put("name_moshtari", nameInput.getText().toString());
        values.put("tel_moshtari", telInput.getText().toString());
        values.put("mobail_moshtari", mobailInput.getText().toString());
        values.put("adress_moshtari", adressInput.getText().toString());
        values.put("tozihat_moshtari", descriptionInput.getText().toString());

        SQLiteDatabase database = new AppDatabaseHelper(this).getWritableDatabase();
        database.update("tblmoshtari", values, "id_moshtari=?", new String[]{String.valueOf(idOrder)});
        database.close();
    }

    /**
     * The new order takes the next free id, belongs to this driver, is dated now and has the
     * referred status 2, so the referral list shows it. Its shipping cost is "-1", not yet
     * recorded.
     */
    private void insertCustomer() {
        SQLiteDatabase database = new AppDatabaseHelper(this).getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT MAX(id_moshtari) FROM tblmoshtari", null);
        int newId = 1;
        if (cursor.moveToFirst())
            newId = cursor.getInt(0) + 1;
        cursor.close();
        database.close();

        DataAccess db = new DataAccess(this);
        db.open();
        db.insertCustomer(newId, "", nameInput.getText().toString(),
                "" + (System.currentTimeMillis() / 1000), "0",
                adressInput.getText().toString(), telInput.getText().toString(),
                mobailInput.getText().toString(), "0", "0",
                descriptionInput.getText().toString(),
                2, 1, MenuActivity.driverId, 1, "-1", 0, 0, "", 0, 0, 0, "", 0, 1);
        db.close();
    }
}
