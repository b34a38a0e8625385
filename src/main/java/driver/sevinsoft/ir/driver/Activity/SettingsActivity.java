package driver.sevinsoft.ir.driver.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import driver.sevinsoft.ir.driver.Fragement.SettingsFragment;

/**
 * The drawer's settings entry: hosts SettingsFragment, which finishes this screen itself after
 * a client change or a server reset.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("تنظیمات");

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
