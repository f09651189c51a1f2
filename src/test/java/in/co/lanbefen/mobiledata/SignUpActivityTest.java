/*
 * Exercises SignUpActivity against the Parse server. A successful sign-up must leave the new user
 * signed in, with username, mobile and user_code all equal to the number, and open MainActivity
 * without its sign-up panel. Empty input and an already-registered number must each end in an
 * error dialog.
 */
package in.co.lanbefen.mobiledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpActivityTest extends BackendTest {

    /**
     * Builds a fresh activity, types both fields and presses sign-up, returning before any server
     * reply arrives.
     */
    private static SignUpActivity signUpWith(String mobile, String password) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.mobileField, mobile);
        type(activity, R.id.passwordField, password);
        activity.findViewById(R.id.signupButton).performClick();
        return activity;
    }

    @Test
    public void signUpSignsInAndReturnsToMain() throws Exception {
        String mobile = freshMobile();
        SignUpActivity activity = signUpWith(mobile, "secret");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(mobile, user.getUsername());
        assertEquals(mobile, user.getString("mobile"));
        assertEquals(mobile, user.getString("user_code"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.topup_signup).getVisibility());
    }

    @Test
    public void signUpErrorsShowInADialog() throws Exception {
        // The empty-field dialog appears synchronously, so the test needs no wait here.
        SignUpActivity activity = signUpWith("", "secret");
        assertEquals(activity.getString(R.string.signup_empty_fields), dialogMessage());

        // The number is registered first and then signed out, so the activity tries to take an
        // existing username and must not start another screen.
        String taken = signUp();
        ParseUser.logOut();
        SignUpActivity again = signUpWith(taken, "other");
        waitFor(() -> dialogMessage().contains("already exists"));
        assertTrue(shadowOf(again).peekNextStartedActivity() == null);
    }
}
