/*
 * Drives MainActivity and its top-up fragment against the Parse server. Each test signs up a new
 * user, seeds amount rows in the wallet classes and builds the activity, then polls with waitFor
 * until the asynchronous queries update the views. The tests cover the signed-out panel, the
 * balance threshold that chooses between the form and the insufficient-amount panel, a saved
 * top-up request, its validation messages, and behaviour after a wallet recount or a revoked
 * session.
 */
package in.co.lanbefen.mobiledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends BackendTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String wallet(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.userAmount)).getText().toString();
    }

    /**
     * Fills every form field, with the operator fixed to Airtel, and presses the submit button,
     * which reuses the signupButton id.
     */
    private static void requestTopUp(MainActivity activity, String name, String mobile, String amount) {
        type(activity, R.id.nameField, name);
        type(activity, R.id.mobileField, mobile);
        type(activity, R.id.amountField, amount);
        type(activity, R.id.operatorField, "Airtel");
        activity.findViewById(R.id.signupButton).performClick();
    }

    @Test
    public void startSignedOutShowsOnlyTheSignUpPanel() {
        MainActivity activity = start();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TopUpFragment.TAG));
        assertEquals(View.VISIBLE, visibility(activity, R.id.topup_signup));
        assertEquals(View.GONE, visibility(activity, R.id.topup_layout));
        assertEquals(View.GONE, visibility(activity, R.id.topup_insufficient_amount_layout));
        assertEquals("", wallet(activity));
        activity.findViewById(R.id.signupLinkButton).performClick();
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walletCheckShowsTheFormFromOneHundred() throws Exception {
        String user = signUp();
        addRow("PakageAmount", "username", user, 60);
        addRow("ReferralAmount", "my_code", user, 30);
        addRow("ReferrenceAmount", "my_code", user, 20);
        addRow("Recharge", "username", user, 10);

        MainActivity enough = start();
        waitFor(() -> visibility(enough, R.id.topup_layout) == View.VISIBLE);
        assertEquals(View.GONE, visibility(enough, R.id.topup_insufficient_amount_layout));
        waitFor(() -> wallet(enough).equals("Wallet amount: 100"));

        addRow("Recharge", "username", user, 1);
        MainActivity below = start();
        TopUpFragment fragment = (TopUpFragment) below.getSupportFragmentManager().findFragmentByTag(TopUpFragment.TAG);
        // Both the fragment's user_amount and the wallet text must reach 99 before the panels are
        // checked.
        waitFor(() -> fragment.user_amount == 99 && wallet(below).equals("Wallet amount: 99"));
        assertEquals(View.VISIBLE, visibility(below, R.id.topup_insufficient_amount_layout));
        assertEquals(View.GONE, visibility(below, R.id.topup_layout));
    }

    @Test
    public void topUpRequestSavesARechargeAndThanks() throws Exception {
        // Three rows of 35 give 105. A request for 20 leaves 85, which is under 100, so after the
        // thank-you dialog the form gives way to the insufficient panel.
        String user = signUp();
        for (int i = 0; i < 3; i++) {
            addRow("PakageAmount", "username", user, 35);
        }
        MainActivity activity = start();
        waitFor(() -> visibility(activity, R.id.topup_layout) == View.VISIBLE);

        requestTopUp(activity, "Asha", "9876543210", "20");
        waitFor(() -> "Thank You. Please Wait 48-72 hrs for Airtime to reflect on your Mobile Number".equals(dialogMessage()));
        waitFor(() -> wallet(activity).equals("Wallet amount: 85"));
        assertEquals(View.GONE, visibility(activity, R.id.topup_layout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.topup_insufficient_amount_layout));
        // The saved Recharge row carries the requested amount plus the name, top-up number and
        // operator typed into the form.
        ParseObject recharge = ParseQuery.getQuery("Recharge").whereEqualTo("username", user).getFirst();
        assertEquals(20, recharge.getInt("amount"));
        assertEquals("9876543210", recharge.getString("top_up_mobile"));
        assertEquals("Asha", recharge.getString("name"));
        assertEquals("Airtel", recharge.getString("operator"));
    }

    @Test
    public void topUpRequestChecksFieldsAppsAndBalance() throws Exception {
        String user = signUp();
        addRow("PakageAmount", "username", user, 60);
        addRow("PakageAmount", "username", user, 60);
        MainActivity activity = start();
        waitFor(() -> visibility(activity, R.id.topup_layout) == View.VISIBLE);

        // These field checks answer at once without waiting: first a blank name, then a five-digit
        // mobile number.
        requestTopUp(activity, "", "9876543210", "10");
        assertEquals("Please make sure you enter a Name, Mobile, Amount and Operator", dialogMessage());
        requestTopUp(activity, "Asha", "12345", "10");
        assertEquals(activity.getString(R.string.invalid_mobile_number), dialogMessage());

        // Two PakageAmount rows give a balance of 120, yet the request is still refused with the
        // three-apps message.
        requestTopUp(activity, "Asha", "9876543210", "10");
        waitFor(() -> "Please try atleast 3 apps to use your wallet amount for top up".equals(dialogMessage()));

        // A third row is added, but the Recharge of 106 cuts the balance to 121 − 106 = 15, below
        // the 20 asked. The request fails, and only the seeded Recharge row remains.
        addRow("PakageAmount", "username", user, 1);
        addRow("Recharge", "username", user, 106);
        requestTopUp(activity, "Asha", "9876543210", "20");
        waitFor(() -> "You Do Not have sufficient Balance for minimum recharge.".equals(dialogMessage()));
        assertEquals(1, ParseQuery.getQuery("Recharge").whereEqualTo("username", user).count());
    }

    @Test
    public void topUpRequestWhileTheWalletIsRecountedOrAfterTheSessionEnds() throws Exception {
        String user = signUp();
        for (int i = 0; i < 3; i++) {
            addRow("PakageAmount", "username", user, 35);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> visibility(activity, R.id.topup_layout) == View.VISIBLE);

        // Pausing and resuming starts a wallet recount around the request; 150 against 105 must
        // still be refused without saving a Recharge row.
        controller.pause().resume();
        requestTopUp(activity, "Asha", "9876543210", "150");
        waitFor(() -> "You Do Not have sufficient Balance for minimum recharge.".equals(dialogMessage()));
        assertEquals(0, ParseQuery.getQuery("Recharge").whereEqualTo("username", user).count());

        // Revoking the session on the server while the app keeps its token makes the next request
        // fail with the server's own message.
        ParseTestReset.revokeSession();
        controller.pause().resume();
        requestTopUp(activity, "Asha", "9876543210", "10");
        waitFor(() -> "Invalid session token".equals(dialogMessage()));
        // Lets callbacks run for one more second, so the final check sees the panel the fragment
        // settles on.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(View.VISIBLE, visibility(activity, R.id.topup_insufficient_amount_layout));
    }
}
