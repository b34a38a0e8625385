/*
 * The button reads the fields and hands them, together with the saved server base URL, to a new
 * ServerSync; nothing else happens here.
 */
package driver.sevinsoft.ir.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.ServerSync;

/**
 * Sign-in: user name and password for the server in pref URL_RSET. ServerSync runs the chain
 * (driver_auth, stuff, get_status12) with this activity as its context, shows the failure
 * messages, and opens MenuActivity when it is done.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText user = findViewById(R.id.login_user);
        final EditText pass = findViewById(R.id.login_pass);
        Button login = findViewById(R.id.login_button);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; the password is sent exactly as typed, spaces
                // included.
                String userName = user.getText().toString().trim();
                String password = pass.getText().toString();
                // The base URL is read on each tap, so a changed setting takes effect without
                // reopening the screen.
                new ServerSync(LoginActivity.this,
                        new PrefsHelper().getString(LoginActivity.this, "URL_RSET"), userName, password);
            }
        });
    }
}
