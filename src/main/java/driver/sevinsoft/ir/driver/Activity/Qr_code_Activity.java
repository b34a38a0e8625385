/*
 * Shows the activity_qr_code layout and nothing else; it keeps no state and handles no input.
 */
package driver.sevinsoft.ir.driver.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.sevinsoft.ir.R;

public class Qr_code_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
    }

}
