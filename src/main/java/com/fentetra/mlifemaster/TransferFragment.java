/*
 * Lets the user move coupons from their own balance to an account in another app picked from a
 * spinner. onCreateView reads shared values from RewardActivity (device ID, balance, app list,
 * minimum amount, last-used app and IDs, message templates) and wires the spinner, text fields and
 * button. A button click runs a fixed chain of checks, then a confirm dialog whose Yes path calls
 * transferCoupons. transferCoupons sends one Volley GET request, and on success writes the new
 * balance, token and last-used values back into RewardActivity. Static fields carry the entered
 * values and views from the click handler to the network callbacks.
 */
package com.fentetra.mlifemaster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and entered values are kept in static fields so the anonymous listeners and Volley
 * callbacks can reach them; each onCreateView call reassigns the view fields.
 */
public class TransferFragment extends Fragment {
    /**
     * Spinner text made lowercase with spaces removed, so a display name "M Cat" becomes "mcat"
     * for the comparisons below.
     */
    private static String selectItem;
    public static TextView txtID, lblIDX;
    public static EditText txtIDX, txtAmount;
    public static Button btnTF;
    public static TextView tbr_coupon;
    public static ProgressDialog loadingDialog;
    /**
     * idx, amt and app are captured on each click and later read by transferCoupons to build the
     * request; id_label is "IDX" or "ID" and is substituted for %id_label in messages.
     */
    private static String idx, amt, app,id_label;
    private Spinner spnApp;
    private AdView mAdView;
    /**
     * Balance as an int, parsed from RewardActivity's comma-grouped string and replaced after each
     * successful transfer.
     */
    private static int user_coupon;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer, container, false);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity());

        // Walks the whole tf_layout tree once so touches outside text fields hide the keyboard.
        setupUI(view.findViewById(R.id.tf_layout));

        // A stroke of width 0 draws no border, so the two input fields get a plain background.
        GradientDrawable is_gdc = new GradientDrawable();
        is_gdc.setStroke(0, Color.WHITE);

        txtID = view.findViewById(R.id.txtID);
        lblIDX = view.findViewById(R.id.lblIDX);
        txtIDX = view.findViewById(R.id.txtIDX);
        txtAmount = view.findViewById(R.id.txtAmount);
        btnTF = view.findViewById(R.id.btnTransfer);
        tbr_coupon = view.findViewById(R.id.toolbar_coupon);
        // Commas are removed before parsing, so "1,250" becomes 1250; any other non-digit text
        // makes Integer.parseInt throw NumberFormatException.
        user_coupon = Integer.parseInt(RewardActivity.user_coupon.replaceAll(",",""));

        id_label = "IDX";
        txtID.setText("ID : " + RewardActivity.UDID);
        txtIDX.setBackground(is_gdc);
        txtIDX.setHint(getString(R.string.txtIDX_hint) + ", Ex. 60093xxx");
        txtIDX.setText("");
        // Prefills the ID used in the last successful transfer; the spinner listener may overwrite
        // this when it runs.
        if(!RewardActivity.lastUserIDX.isEmpty()){
            txtIDX.setText(RewardActivity.lastUserIDX);
        }
        txtAmount.setBackground(is_gdc);
        txtAmount.setHint(getString(R.string.txtAmount_hint));
        // The amount defaults to the whole balance.
        txtAmount.setText(RewardActivity.user_coupon.replaceAll(",",""));
        //check if user coupon less then transfer_min then disable btn transfer
        if (user_coupon < RewardActivity.transferMin) {
            btnTF.setEnabled(false);
            btnTF.setTextColor(getActivity().getColor(R.color.button1_text_off));
            btnTF.setBackgroundTintList(getContext().getColorStateList(R.color.button1_off));
        }

        // Only the text before the first colon of each entry is shown, so an entry "A:B" appears
        // as "A"; capacity sets how many entries are read.
        String[] appNames = new String[RewardActivity.tfAppArr.capacity];
        for (int r = 0; r < RewardActivity.tfAppArr.capacity; r++) {
            String[] txt_temp = RewardActivity.tfAppArr.strArr[r].split(":");
            appNames[r] = txt_temp[0];
        }
        ArrayAdapter<String> appAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.spinner_item,
                appNames
        );
        appAdapter.setDropDownViewResource(
                R.layout.spinner_dropdown
        );
        spnApp = view.findViewById(R.id.spnApp);
        spnApp.setAdapter(appAdapter);

        // getPosition matches the stored display name exactly, so the app from the last transfer
        // is reselected only if its name is unchanged.
        if (!RewardActivity.lastTransferApp.isEmpty()) {
            //set to last time transfer
            int spn_position = appAdapter.getPosition(RewardActivity.lastTransferApp);
            spnApp.setSelection(spn_position);
        }

        // Each selection sets the ID length limit, label, hint and a per-app remembered ID.
        spnApp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectItem = spnApp.getSelectedItem().toString().toLowerCase();
                selectItem = selectItem.replace(" ", "");

                InputFilter[] filters = new InputFilter[1];

                // mliveu and mcat IDs are limited to 8 characters, every other app to 9.
                if (!selectItem.equals("mliveu") && !selectItem.equals("mcat")) {
                    filters[0] = new InputFilter.LengthFilter(9);
                } else {
                    filters[0] = new InputFilter.LengthFilter(8);
                }

                // Matching is exact for mliveu and mcat, but takeme and callplay match anywhere in
                // the name; the takeme branch is the only one that uses the "ID" label.
                if (selectItem.equals("mliveu") || selectItem.equals("mcat")) {
                    lblIDX.setText("IDX:");
                    id_label = "IDX";
                    txtIDX.setHint("Ex. 60093xxx");
                } else if (selectItem.contains("takeme")) {
                    lblIDX.setText("ID:");
                    id_label = "ID";
                    txtIDX.setHint("Ex. 100090xxx");
                } else if (selectItem.contains("callplay")) {
                    lblIDX.setText("IDX:");
                    id_label = "IDX";
                    txtIDX.setHint("Ex. 999078xxx");
                } else {
                    lblIDX.setText("IDX:");
                    id_label = "IDX";
                    txtIDX.setHint("");
                }
                // setFilters replaces any earlier filter, and because it runs before the setText
                // below, a remembered ID longer than the new limit is cut to that length.
                txtIDX.setFilters(filters);  // Set the filter

                // Remembered IDs are indexed by spinner position; positions past the array's
                // capacity clear the field.
                if(position < RewardActivity.lastUserIDXs.capacity) {
                    txtIDX.setText(RewardActivity.lastUserIDXs.strArr[position]);
                } else {
                    txtIDX.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mAdView = view.findViewById(R.id.adViewPopup);
        // The ad request uses the same HTTP timeout value as MainActivity.
        final AdRequest adRequest = new AdRequest.Builder().setHttpTimeoutMillis(MainActivity.httpTimeoutMS).build();
        mAdView.loadAd(adRequest);

        btnTF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_pass starts true; each failing check below sets it false and shows exactly
                // one alert.
                boolean is_pass = true;
                BClass.variables websiteVariables = new BClass.variables();
                // Both patterns come from BClass.variables; the ID pattern is replaced by
                // pttn_idx_ml for mliveu and mcat.
                Pattern is_amt_ptn = Pattern.compile(websiteVariables.pttn_amnt);
                Pattern is_idx_ptn = Pattern.compile(websiteVariables.pttn_idx);

                if (is_pass) {
                    // The spinner is looked up again from the fragment's root view to read the
                    // current selection at click time.
                    Spinner spnApp = view.findViewById(R.id.spnApp);
                    idx = txtIDX.getText().toString();
                    amt = txtAmount.getText().toString();
                    app = spnApp.getSelectedItem().toString();

                    String selectItem = spnApp.getSelectedItem().toString().toLowerCase().replace(" ", "");

                    if (selectItem.equals("mliveu") || selectItem.equals("mcat")) {
                        is_idx_ptn = Pattern.compile(websiteVariables.pttn_idx_ml);
                    }

                    // Checks run in order and stop at the first failure: empty ID, ID pattern,
                    // empty amount, amount pattern, zero balance, below minimum, above balance.
                    // Integer.parseInt on amt is reached only after the amount pattern has
                    // matched.
                    if (idx.isEmpty()) {
                        //Show alert ว่าป้อนข้อมูล มล เลขอะไร
                        is_pass = false;
                        txtIDX.requestFocus();
                        String msg = RewardActivity.tfMsg_idx_isempty;
                        msg = msg.replace("%id_label", id_label);
                        BClass.msgDialog dialog1 = BClass.msgDialog.newInstance("Alert", msg, R.drawable.icon_notice_32);
                        dialog1.show(getParentFragmentManager(), null);
                    } else if (!is_idx_ptn.matcher(idx).matches()) {
                        //Show alert ว่า มล เลข นี้มี หลักไม่ถูกต้อง
                        is_pass = false;
                        txtIDX.requestFocus();
                        String msg = RewardActivity.tfMsg_idx_invalid;
                        msg = msg.replace("%id_label", id_label);
                        BClass.msgDialog dialog1 = BClass.msgDialog.newInstance("Alert", msg, R.drawable.icon_notice_32);
                        dialog1.show(getParentFragmentManager(), null);
                    } else if (amt.isEmpty()) {
                        //Show alert ว่าป้อนข้อมูล amount
                        is_pass = false;
                        txtAmount.requestFocus();
                        BClass.msgDialog dialog1 = BClass.msgDialog.newInstance("Alert", RewardActivity.tfMsg_amt_isempty, R.drawable.icon_notice_32);
                        dialog1.show(getParentFragmentManager(), null);
                    } else if (!is_amt_ptn.matcher(amt).matches()) {
                        //Show alert ว่า amnt invalid
                        is_pass = false;
                        txtAmount.requestFocus();
                        BClass.msgDialog dialog1 = BClass.msgDialog.newInstance("Alert", RewardActivity.tfMsg_amt_invalid, R.drawable.icon_notice_32);
                        dialog1.show(getParentFragmentManager(), null);
                    } else if (user_coupon == 0) {
                        //Show alert ว่า user ไม่มี เครดิต สามารถโยนได้
                        is_pass = false;
                        BClass.msgDialog dialog1 = BClass.msgDialog.newInstance("Alert", RewardActivity.tfMsg_user_no_coupon, R.drawable.icon_notice_32);
                        dialog1.show(getParentFragmentManager(), null);
                    } else if (Integer.parseInt(amt) < RewardActivity.transferMin) {
                        //amount must be at least transferMin
                        is_pass = false;
                        txtAmount.requestFocus();
                        String msg = RewardActivity.tfMsg_amt_less_then_limit;
                        msg = msg.replace("%transfer_min", Integer.toString(RewardActivity.transferMin));
                        BClass.msgDialog dialog1 = BClass.msgDialog.newInstance("Alert", msg, R.drawable.icon_notice_32);
                        dialog1.show(getParentFragmentManager(), null);
                    } else if (Integer.parseInt(amt) > user_coupon) {
                        //Show alert ว่า user มี เครดิต ไม่พอ : %tfMsg_amt_is_not_enough
                        is_pass = false;
                        txtAmount.requestFocus();
                        BClass.msgDialog dialog1 = BClass.msgDialog.newInstance("Alert", RewardActivity.tfMsg_amt_is_not_enough, R.drawable.icon_notice_32);
                        dialog1.show(getParentFragmentManager(), null);
                    } else {
                        // The confirm text fills %app, %id_label, %idx and %amt; the amount gets
                        // locale grouping, so 1500 shows as "1,500" in an English locale.
                        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

                        String cfMsg = RewardActivity.tfMsg_confirm_transfer;
                        cfMsg = cfMsg.replace("%app", app);
                        cfMsg = cfMsg.replace("%id_label", id_label);
                        cfMsg = cfMsg.replace("%idx", idx);
                        cfMsg = cfMsg.replace("%amt", nf.format(Integer.parseInt(amt)));
                        BClass.confirmDialog confirmDialog = BClass.confirmDialog.newInstance("Are you sure?", cfMsg, "No", "Yes", R.drawable.icon_question_32);
                        confirmDialog.show(getParentFragmentManager(), null);
                        confirmDialog.setOnFinishDialogListener(new BClass.confirmDialog.OnFinishDialogListener() {
                            @Override
                            public void onFinishDialog(BClass.confirmDialog.Button btnPressed) {
                                // The button is disabled before the request so repeated taps
                                // cannot send it again; the response and error paths set it
                                // enabled again.
                                if (btnPressed == BClass.confirmDialog.Button.Positive) {
                                    btnTF.setEnabled(false);
                                    //go to transfer coupon with user confirmed
                                    transferCoupons();
                                }
                            }
                        });
                    } //end check
                }   //end if is_pass
            }   //end onclick
        });
        return view;
    }

    /**
     * Builds the signed transfer URL from the values captured at click time, shows a blocking
     * progress dialog, and handles the JSON reply or network error.
     */
    private void transferCoupons() {
        // The id, udid and email parameters all take the device ID.
        String id = RewardActivity.UDID;
        String udid = RewardActivity.UDID;
        String email = RewardActivity.UDID;

        String device_name = BClass.getDeviceName();
        // The sign parameter is the MD5 of id, udid and a fixed suffix, computed by BClass.md5.
        String sign = BClass.md5(id + udid + "|Mreward");
        // Only the app name goes through Uri.encode; the other values are appended as they are.
        String trns_url =
                RewardActivity.TRANSFER_COUPON_URL +
                        "?id=" + id +
                        "&udid=" + udid +
                        "&email=" + email +
                        "&useridx=" + idx +
                        "&token=" + "null" +
                        "&platform=" + Uri.encode(app) +
                        "&coupon=" + amt +
                        "&sign=" + sign +
                        "&device=" + device_name +
                        "";

        // Indeterminate and not cancelable, kept in a static field so both callbacks can dismiss
        // it.
        loadingDialog = ProgressDialog.show(requireActivity(), "", "Please wait...", true, false);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET, trns_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            loadingDialog.dismiss();
                            // code, message and message2 are all required; a missing key throws
                            // JSONException, which leads to the catch block and the system error
                            // dialog.
                            String code = response.getString("code");
                            String message = response.getString("message");
                            String message2 = response.getString("message2");
                            Log.d("Message", message);
                            // Code "1101" is the only success value; any other code takes the
                            // failure branch.
                            if (code.equals("1101")) {  //code 1101 = transfer success
                                if (!BClass.isNullOrEmpty(message2)) {
                                    message = message + "\n\n" + message2;
                                }
                                // The config object's point value, such as "1,200", is shown as is
                                // in the toolbar and stored with commas removed as the int
                                // balance.
                                JSONObject jsonConf = response.getJSONObject("config");
                                RewardActivity.is_redir = jsonConf.getString("is_redir");
                                RewardActivity.USERTOKEN = jsonConf.getString("nonce");
                                RewardActivity.tbr_coupon.setText(jsonConf.getString("point") + " Coupon");

                                // Stored so the next onCreateView reselects this app and prefills
                                // this ID.
                                RewardActivity.lastTransferApp = app;
                                RewardActivity.lastUserIDX = idx;
                                user_coupon = Integer.parseInt(jsonConf.getString("point").replaceAll(",", ""));
                                txtAmount.setText(jsonConf.getString("point").replaceAll(",", ""));
                                RewardActivity.user_coupon = jsonConf.getString("point");
                                //check if user coupon less then transfer_min then disable btn transfer
                                if (user_coupon < RewardActivity.transferMin) {
                                    //disable btn
                                    btnTF.setEnabled(false);
                                    btnTF.setTextColor(getActivity().getColor(R.color.button1_text_off));
                                    btnTF.setBackgroundTintList(getContext().getColorStateList(R.color.button1_off));
                                } else {
                                    //enable btn
                                    btnTF.setEnabled(true);
                                    btnTF.setTextColor(getActivity().getColor(R.color.button1_text));
                                    btnTF.setBackgroundTintList(getContext().getColorStateList(R.color.button1));
                                }

                                // Logs a SELECT_CONTENT analytics event tagged "Transfer" with the
                                // device ID.
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Transfer");
                                bundle.putString(FirebaseAnalytics.Param.CHARACTER, RewardActivity.UDID);
                                bundle.putString(FirebaseAnalytics.Param.LOCATION, "Thailand");

                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                BClass.msgDialog.newInstance("Success", message, R.drawable.icon_success_32).show(getParentFragmentManager(), null);
                            } else {
                                //code <> 1101 : transfer fail
                                if (!message.equals("null")) {
                                    JSONObject jsonConf = response.getJSONObject("config");
                                    // On failure the nonce is optional and replaces the stored
                                    // token only when present.
                                    if (jsonConf.has("nonce")) {
                                        RewardActivity.USERTOKEN = jsonConf.getString("nonce");
                                    }
                                    BClass.msgDialog.newInstance("Failed", message, R.drawable.icon_error_32).show(getParentFragmentManager(), null);
                                    btnTF.setEnabled(true);
                                    btnTF.setTextColor(getActivity().getColor(R.color.button1_text));
                                    btnTF.setBackgroundTintList(getContext().getColorStateList(R.color.button1));
                                } else {
                                    //Persing Error
                                    showSystemError();
                                }
                            }
                        } catch (JSONException e) {
                            // The dialog is dismissed here as well, since the exception can be
                            // thrown before the dismiss at the top of the try block runs.
                            loadingDialog.dismiss();
                            e.printStackTrace();
                            showSystemError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show the same system error dialog as parse
                        // failures.
                        loadingDialog.dismiss();
                        showSystemError();
                    }
                }
        );

        // A new request queue is created for each transfer.
        RequestQueue requestQueue = Volley.newRequestQueue(requireActivity());
        requestQueue.add(jsonRequest);
    }

    /** Tells the user that the transfer failed for a reason of the system, and lets them try again. */
    private void showSystemError() {
        BClass.msgDialog.newInstance(getString(R.string.system_error), getString(R.string.try_again_later), R.drawable.icon_error_32).show(getParentFragmentManager(), null);
        btnTF.setEnabled(true);
        btnTF.setTextColor(getActivity().getColor(R.color.button1_text));
        btnTF.setBackgroundTintList(getContext().getColorStateList(R.color.button1));
    }

    /**
     * Hides the keyboard only while an input method is accepting text, using the window token of
     * the view that currently has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Recurses through every child so each non-EditText view, containers included, hides the
     * keyboard on touch.
     */
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                // Returning false leaves the touch unconsumed, so the view's own click and scroll
                // handling still runs.
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(requireActivity());
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
}
