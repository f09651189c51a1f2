/*
 * Creates a Parse account from a mobile number and password. On success it opens MainActivity as a
 * fresh task; blank fields or a server error show an error dialog instead.
 */
package in.co.lanbefen.mobiledata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.parse.ParseUser;

public class SignUpActivity extends Activity {

    protected EditText mMobile, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mMobile = findViewById(R.id.mobileField);
        mPassword = findViewById(R.id.passwordField);

        findViewById(R.id.signupButton).setOnClickListener(v -> {
            String mobile = mMobile.getText().toString().trim();
            String password = mPassword.getText().toString().trim();
            // The check runs after trimming, so whitespace-only input counts as empty and never
            // reaches the server.
            if (mobile.length() == 0 || password.length() == 0) {
                UI.showError(this, getString(R.string.signup_empty_fields));
                return;
            }
            ParseUser user = new ParseUser();
            user.setUsername(mobile);
            user.setPassword(password);
            user.put("mobile", mobile);
            // The mobile number doubles as the code that MainActivity matches against my_code in
            // the two referral classes.
            user.put("user_code", mobile);
            user.signUpInBackground(e -> {
                if (e == null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    // Together with CLEAR_TASK, this removes the sign-up screen from the back
                    // stack, so Back does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    UI.showError(this, e.getMessage());
                }
            });
        });
    }
}
