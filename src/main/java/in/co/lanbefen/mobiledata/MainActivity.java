/*
 * Hosts the top-up fragment and shows the signed-in user's wallet total. onCreate attaches the
 * fragment once, and onResume recounts the wallet through the static setUserAmount. That method
 * sums amount rows from four Parse classes on a background thread, then writes the result into the
 * shared static TextView on the UI thread.
 */
package in.co.lanbefen.mobiledata;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import bolts.Task;

public class MainActivity extends FragmentActivity {

    /**
     * Static so that setUserAmount can run without an activity instance; it points at the view of
     * whichever MainActivity last ran onCreate.
     */
    static TextView userAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userAmount = findViewById(R.id.userAmount);
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new TopUpFragment(), TopUpFragment.TAG).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserAmount();
    }

    /** Shows the signed-in user's wallet amount, by the rule TopUpFragment checks it with. */
    public static void setUserAmount() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null) {
            userAmount.setText("");
            return;
        }
        final String username = currentUser.getUsername();
        final String code = currentUser.getString("user_code");
        // The blocking queries run off the UI thread; for example, 60 + 30 + 20 − 10 gives 100,
        // and a class with no matching rows adds 0. If any query throws, the onSuccess step is
        // skipped and the old text stays.
        Task.callInBackground(() -> sum("PakageAmount", "username", username)
                + sum("ReferralAmount", "my_code", code)
                + sum("ReferrenceAmount", "my_code", code)
                - sum("Recharge", "username", username)
        ).onSuccess(task -> {
            userAmount.setText(userAmount.getContext().getString(R.string.wallet_amount, task.getResult()));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static int sum(String className, String key, String value) throws ParseException {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
        query.whereEqualTo(key, value);
        int total = 0;
        for (ParseObject row : query.find()) {
            total += row.getInt("amount");
        }
        return total;
    }
}
