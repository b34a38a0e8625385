package driver.sevinsoft.ir.driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.LoginActivity;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

/**
 * First-run company setup: the values DataAccess.insertClient takes. It saves the server address
 * (URL_RSET, ending in "/"), the site host (CORPETWHASH_URL) and the settings sections
 * (API_ACCESS), stores the company as a tblclient row, then opens the sign-in screen.
 */
public class ActivityUserCode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_code);

        final EditText name = findViewById(R.id.user_code_name);
        final EditText user = findViewById(R.id.user_code_user);
        final EditText pass = findViewById(R.id.user_code_pass);
        final EditText urlApi = findViewById(R.id.user_code_url_api);
        final EditText urlDomain = findViewById(R.id.user_code_url_domain);
        final EditText access = findViewById(R.id.user_code_access);
        Button save = findViewById(R.id.user_code_save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText[] fields = {name, user, pass, urlApi, urlDomain, access};
                for (EditText field : fields) {
                    if (field.getText().toString().trim().isEmpty()) {
                        Toast.makeText(ActivityUserCode.this, "لطفا همه موارد را وارد نمایید",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                String api = urlApi.getText().toString().trim();
                // Endpoint names are appended directly to this address.
                if (!api.endsWith("/")) {
                    api += "/";
                }
                String domain = urlDomain.getText().toString().trim();
                String rights = access.getText().toString().trim();

                PrefsHelper prefs = new PrefsHelper();
                prefs.putString(ActivityUserCode.this, "URL_RSET", api);
                prefs.putString(ActivityUserCode.this, "CORPETWHASH_URL", domain);
                prefs.putString(ActivityUserCode.this, "API_ACCESS", rights);

                DataAccess db = new DataAccess(ActivityUserCode.this);
                db.open();
                db.insertClient(null, name.getText().toString().trim(),
                        user.getText().toString().trim(), pass.getText().toString().trim(),
                        api, domain, rights);
                db.close();

                startActivity(new Intent(ActivityUserCode.this, LoginActivity.class));
                finish();
            }
        });
    }
}
