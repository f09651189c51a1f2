/*
 * Lets a signed-in user request a mobile airtime top-up that is paid from a wallet balance built
 * from Parse records. Both onResume and the top-up button compute the balance with the same
 * four-query chain: PakageAmount rows for the username, plus ReferralAmount and ReferrenceAmount
 * rows whose my_code equals the user's user_code, minus all Recharge rows for the username. Each
 * query starts only inside the previous query's callback, so the additions and the final
 * subtraction run strictly in order. onResume uses the result to pick which panel is visible, with
 * the form needing 100 or more. The button reruns the chain behind a progress dialog and saves a
 * new Recharge row when the balance covers the request.
 */
package in.co.lanbefen.mobiledata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class TopUpFragment extends ListFragment {

    public static final String TAG = TopUpFragment.class.getSimpleName();

    /**
     * topup_layout is shown only when the onResume balance reaches 100.
     * topup_insufficient_amount_layout is shown while the balance is below 100 or still being
     * computed. topup_signup is hidden once a user is signed in.
     */
    protected RelativeLayout topup_layout,topup_signup,topup_insufficient_amount_layout;
    protected EditText mTopUpMobile;
    protected EditText mName,mAmount,mOperator;
    protected Button signupLinkButton;
    /**
     * Holds the most recent result dialog. Each OK listener dismisses whatever dialog this field
     * holds when tapped, rather than using its own dialog argument.
     */
    AlertDialog alertDialog;

    /**
     * Running balance filled by the onResume chain. It is compared with 100 only after the last
     * query has added and subtracted its rows.
     */
    int user_amount=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        View layout = inflater.inflate(R.layout.fragment_topup, container, false);
        topup_layout=(RelativeLayout) UI.findViewById(layout,R.id.topup_layout);
        topup_signup=(RelativeLayout) UI.findViewById(layout,R.id.topup_signup);
        signupLinkButton=(Button)UI.findViewById(layout,R.id.signupLinkButton);

        signupLinkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // NEW_TASK together with CLEAR_TASK finishes every activity in the current task
                // and makes SignUpActivity the new root, so Back cannot return to this screen.
                Intent intent_signin=new Intent(getActivity(), SignUpActivity.class);
                intent_signin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_signin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent_signin);

            }

        });

        topup_insufficient_amount_layout=(RelativeLayout) UI.findViewById(layout,R.id.topup_insufficient_amount_layout);
        // Both top-up panels start hidden. onResume decides which one to show once it knows
        // whether a user is signed in.
        topup_layout.setVisibility(View.GONE);
        topup_insufficient_amount_layout.setVisibility(View.GONE);


        mName = (EditText)UI.findViewById(layout, R.id.nameField);
        mTopUpMobile = (EditText) UI.findViewById(layout, R.id.mobileField);
        mAmount = (EditText) UI.findViewById(layout, R.id.amountField);
        mOperator = (EditText)UI.findViewById(layout, R.id.operatorField);
        View mTopUpButton = UI.findViewById(layout, R.id.signupButton);

        mTopUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-element array because the anonymous callbacks below can only capture
                // effectively final locals, and the chain changes its single slot. It is created
                // fresh on each tap, so every attempt sums from 0.
                final int[] wallet_amount = {0};
                final String name = mName.getText().toString().trim();
                final String topUpMobile = mTopUpMobile.getText().toString().trim();
                final String amount = mAmount.getText().toString().trim();
                final String operator = mOperator.getText().toString().trim();

                // Every field is required after trimming, so input made only of spaces counts as
                // empty.
                if (name.length() == 0 || topUpMobile.length() == 0 ||
                        amount.length() == 0 || operator.length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.signup_error_title)
                            .setMessage("Please make sure you enter a Name, Mobile, Amount and Operator")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                } else if(! (topUpMobile.length() >= 6 && topUpMobile.length() <= 13 )) {

                    // Reached when the trimmed mobile text is outside 6 to 13 characters
                    // inclusive. For example, 10 characters pass, while 5 or 14 fail. Only the
                    // length is tested here, not which characters are used.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.login_error_title)
                            .setMessage(R.string.invalid_mobile_number)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();

                }

                else {

                    // The amount is read as a decimal int, so "150" gives 150. Text that is not a
                    // valid int makes parseInt throw NumberFormatException before any dialog or
                    // query starts.
                    final int amount_value = Integer.parseInt(amount);
                    // A non-cancelable progress dialog. Every outcome of the chain below closes
                    // it: a query or save error, too few package rows, a low balance, or success.
                    final AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("").setMessage("Please Wait...").setCancelable(false).show();

                    // The username keys the PakageAmount and Recharge lookups, and user_code keys
                    // the two my_code lookups.
                    final ParseUser currentUser = ParseUser.getCurrentUser();
                    final String username_sameUser=currentUser.getUsername();
                    final String code_sameuser=currentUser.getString("user_code");

                    ParseQuery<ParseObject> queryPakageAmount = ParseQuery.getQuery("PakageAmount");
                    queryPakageAmount.whereEqualTo("username",username_sameUser);
                    queryPakageAmount.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> pakageAmountListnew, ParseException e) {
                            if (e != null) { showError(ad, e); return; }
                            // Top-up is only allowed after at least 3 installed app packages
                            if (pakageAmountListnew.size() > 2) {

                                // Each PakageAmount row's amount seeds the wallet, so three rows
                                // of 20 give 60.
                                for (int i = 0; i < pakageAmountListnew.size(); i++) {

                                    wallet_amount[0]=wallet_amount[0]+ pakageAmountListnew.get(i).getInt("amount");
                                }

                                // Started only after the package sum is complete, so referral
                                // amounts add onto it.
                                ParseQuery<ParseObject> queryReferralAmount = ParseQuery.getQuery("ReferralAmount");
                                queryReferralAmount.whereEqualTo("my_code", code_sameuser);

                                queryReferralAmount.findInBackground(new FindCallback<ParseObject>() {
                                    public void done(List<ParseObject> listReferral, ParseException e) {
                                        if (e != null) { showError(ad, e); return; }
                                        if (listReferral.size() > 0) {

                                            for (int i = 0; i < listReferral.size(); i++) {

                                                // Every matching ReferralAmount row adds its amount.
                                                // An empty list adds nothing, and the chain
                                                // continues either way.
                                                wallet_amount[0]=wallet_amount[0]+ listReferral.get(i).getInt("amount");
                                            }
                                        }
                                        // ReferrenceAmount is a separate Parse class from
                                        // ReferralAmount. It is matched on the same my_code, and
                                        // its amounts are also added.
                                        ParseQuery<ParseObject> queryReferrenceAmount = ParseQuery.getQuery("ReferrenceAmount");
                                        queryReferrenceAmount.whereEqualTo("my_code", code_sameuser);

                                        queryReferrenceAmount.findInBackground(new FindCallback<ParseObject>() {
                                            public void done(List<ParseObject> list_to_check, ParseException e) {
                                                if (e != null) { showError(ad, e); return; }
                                                if (list_to_check.size() > 0) {


                                                    for (int i = 0; i < list_to_check.size(); i++) {

                                                        wallet_amount[0]=wallet_amount[0]+ list_to_check.get(i).getInt("amount");
                                                    }


                                                }

                                                // Past recharges are subtracted last. For example,
                                                // 60 from packages plus 50 referral plus 30
                                                // reference, minus 40 already recharged, leaves 100.
                                                ParseQuery<ParseObject> queryRecharge = ParseQuery.getQuery("Recharge");
                                                queryRecharge.whereEqualTo("username", username_sameUser);

                                                queryRecharge.findInBackground(new FindCallback<ParseObject>() {
                                                    public void done(List<ParseObject> list_to_check, ParseException e) {
                                                        if (e != null) { showError(ad, e); return; }
                                                        if (list_to_check.size() > 0) {


                                                            for (int i = 0; i < list_to_check.size(); i++) {

                                                                wallet_amount[0]=wallet_amount[0]- list_to_check.get(i).getInt("amount");
                                                            }


                                                        }

                                                        // The comparison is inclusive: with a balance of
                                                        // 100, a request of 100 is accepted and 101 is
                                                        // refused. Unlike onResume, this path applies no
                                                        // fixed minimum of 100.
                                                        if(wallet_amount[0] >= amount_value)
                                                        {
                                                            // The saved row records the request, and its amount
                                                            // is what later balance chains subtract.
                                                            ParseObject recharge = new ParseObject("Recharge");
                                                            recharge.put("username", currentUser.getString("mobile"));
                                                            recharge.put("amount",amount_value);
                                                            recharge.put("top_up_mobile",topUpMobile);
                                                            recharge.put("name",name);
                                                            recharge.put("operator",operator);
                                                            recharge.saveInBackground(new SaveCallback() {
                                                                public void done(ParseException e) {
                                                                    if (e == null) {

                                                                        // After a successful save, onResume is invoked
                                                                        // directly. This reruns the balance chain, so the
                                                                        // form gives way to the low-balance panel if the new
                                                                        // total falls under 100.
                                                                        MainActivity.setUserAmount();
                                                                        onResume();

                                                                        ad.cancel();

                                                                        // setCanceledOnTouchOutside(false) keeps the notice
                                                                        // up when the user taps outside it. The Back key can
                                                                        // still close it, since setCancelable is left at its
                                                                        // default.
                                                                        alertDialog = new AlertDialog.Builder(getActivity()).create();
                                                                        alertDialog.setTitle("");
                                                                        alertDialog.setCanceledOnTouchOutside(false);
                                                                        alertDialog.setMessage("Thank You. Please Wait 48-72 hrs for Airtime to reflect on your Mobile Number");
                                                                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                alertDialog.dismiss();
                                                                            }
                                                                        });
                                                                        alertDialog.show();
                                                                    } else {
                                                                        showError(ad, e);
                                                                    }
                                                                }

                                                            });

                                                        }
                                                        else
                                                        {
                                                            // The balance is below the requested amount, so the
                                                            // progress dialog is closed and nothing is saved.
                                                            ad.dismiss();
                                                            alertDialog = new AlertDialog.Builder(getActivity()).create();
                                                            alertDialog.setTitle("");
                                                            alertDialog.setCanceledOnTouchOutside(false);
                                                            alertDialog.setMessage("You Do Not have sufficient Balance for minimum recharge.");
                                                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    alertDialog.dismiss();
                                                                }
                                                            });
                                                            alertDialog.show();

                                                        }
                                                    }
                                                });

                                            }
                                        });

                                    }
                                });



                            } else {
                                // Fewer than three PakageAmount rows were found, so none of the
                                // later queries run and no balance is computed.
                                ad.dismiss();
                                alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle("");
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setMessage("Please try atleast 3 apps to use your wallet amount for top up");
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();

                            }

                        }

                    });


                }
            }
        });


        return layout;
    }
    @Override
    public void onResume() {
        super.onResume();

        ParseUser currentUser = ParseUser.getCurrentUser();

        // Reset before the chain so that each resume recomputes the full balance instead of adding
        // onto the previous total.
        user_amount=0;


        // With no signed-in user nothing changes here, so both top-up panels keep the GONE state
        // set in onCreateView.
        if (currentUser != null) {

            topup_signup.setVisibility(View.GONE);
            // The low-balance panel stays up while the chain runs. It also remains if any query
            // fails, since every failure returns without touching the views.
            topup_insufficient_amount_layout.setVisibility(View.VISIBLE);
            topup_layout.setVisibility(View.GONE);

            final String username_same=currentUser.getUsername();
            final String code_same=currentUser.getString("user_code");

            ParseQuery<ParseObject> query = ParseQuery.getQuery("PakageAmount");
            query.whereEqualTo("username", username_same);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> list, ParseException e) {
                    if (e != null) return;


                    // Unlike the button path, no minimum number of package rows is required here.
                    // An empty list leaves the sum at 0.
                    for (int i = 0; i < list.size(); i++) {

                        user_amount=user_amount+list.get(i).getInt("amount");


                    }

                    ParseQuery<ParseObject> queryReferralAmount = ParseQuery.getQuery("ReferralAmount");
                    queryReferralAmount.whereEqualTo("my_code", code_same);

                    queryReferralAmount.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> listReferral, ParseException e) {
                            if (e != null) return;
                            if (listReferral.size() > 0) {
                                for (int i = 0; i < listReferral.size(); i++) {

                                    user_amount=user_amount+listReferral.get(i).getInt("amount");
                                }
                            }

                            ParseQuery<ParseObject> queryReferrenceAmount = ParseQuery.getQuery("ReferrenceAmount");
                            queryReferrenceAmount.whereEqualTo("my_code", code_same);

                            queryReferrenceAmount.findInBackground(new FindCallback<ParseObject>() {
                                public void done(List<ParseObject> list_to_check, ParseException e) {
                                    if (e != null) return;
                                    if (list_to_check.size() > 0) {

                                        for (int i = 0; i < list_to_check.size(); i++) {

                                            user_amount=user_amount+list_to_check.get(i).getInt("amount");

                                        }
                                    }

                                    ParseQuery<ParseObject> queryRecharge = ParseQuery.getQuery("Recharge");
                                    queryRecharge.whereEqualTo("username", username_same);

                                    queryRecharge.findInBackground(new FindCallback<ParseObject>() {
                                        public void done(List<ParseObject> list_to_check, ParseException e) {
                                            if (e != null) return;
                                            if (list_to_check.size() > 0) {

                                                for (int i = 0; i < list_to_check.size(); i++) {

                                                    user_amount=user_amount-list_to_check.get(i).getInt("amount");

                                                }
                                            }

                                            // This threshold only decides which panel is visible.
                                            // For example, 60 + 50 + 30 - 40 = 100 shows the form,
                                            // while a total of 99 keeps the notice.
                                            if(user_amount >= 100){

                                                topup_insufficient_amount_layout.setVisibility(View.GONE);
                                                topup_layout.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    });


                                }
                            });



                        }
                    });




                }
            });




        }


    }

    /**
     * Used by every error branch of the button chain. It closes the progress dialog first so it
     * does not stay over the error, then passes the exception message and the hosting activity to
     * UI.showError.
     */
    private void showError(AlertDialog ad, ParseException e) {
        ad.dismiss();
        UI.showError(getActivity(), e.getMessage());
    }
}
