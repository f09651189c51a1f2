package in.co.lanbefen.mobiledata;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Runs against the parse-server that server/start brings up; each test makes a user of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    /** Lets Parse's callbacks reach the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String freshMobile() {
        return String.valueOf(System.nanoTime() % 10000000000L);
    }

    /** Signs a new user up as SignUpActivity does: username, mobile and user_code are the mobile number. */
    static String signUp() throws ParseException {
        String mobile = freshMobile();
        ParseUser user = new ParseUser();
        user.setUsername(mobile);
        user.setPassword("secret");
        user.put("mobile", mobile);
        user.put("user_code", mobile);
        user.signUp();
        return mobile;
    }

    static void addRow(String className, String key, String value, int amount) throws ParseException {
        ParseObject row = new ParseObject(className);
        row.put(key, value);
        row.put("amount", amount);
        row.save();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
