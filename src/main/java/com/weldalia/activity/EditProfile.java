/*
 * Lets the signed-in user change their first name, gender and birth date, and sends the change to
 * the server. onCreate builds the views, fills the year spinner, asks the server for the current
 * profile and builds the day list. The profile reply later fills the name, email, gender buttons
 * and date spinners. The remembered month, year and day positions are shared by the spinner
 * listeners, setDays and the profile reply, so a selection survives each rebuild of the day list.
 * Pressing update reads the fields, checks them and sends a partial update. Success saves name and
 * gender to preferences and shows a dialog that returns to the settings screen.
 */
package com.weldalia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.model.BodyObject;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfile extends MainActivity implements AdapterView.OnItemSelectedListener {
    ImageView mBack;
    EditText mName, mEmail;
    Button mButton;
    String mEmailval;
    LinearLayout mGenderLayout;
    TextView mMale, mFemale;
    String[] mYears_array;
    String intMonthVal;
    private Calendar calendar;

    Spinner year_spinner, month_spinner, day_spinner;
    LinearLayout mbirthLayout;

    ApiMangerImp mApiManagerImp;

    String mGenderVal;
    String mNameVal;
    String mDateOfBirth;

    /**
     * Spinner positions kept across rebuilds of the day list. Month 0 is the first month, day 0 is
     * day "01", and year 0 is the newest year in the year list.
     */
    Integer mPreviousMonthPos = 0, mPreviousYearPos = 0, mPreviousDayPos = 0;

    /**
     * isClicked becomes true once a gender is chosen, either by a tap or from the loaded profile.
     * Validation refuses to send until then.
     */
    boolean isClicked = false, BDay = false;
    /**
     * IsMonth holds the selected month as 1 to 12, the form the age check takes.
     */
    int IsMonth = 0;
    String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";


    private SPreference mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_edit_profile);
        changeStatusBarColor();
        // Order matters here. initUI fills the year spinner before setDays reads its selection,
        // and before the profile reply turns a birth year into a year position.
        initUI();
        getUserDetail();
        setDays();
    }

    void initUI() {
        mApiManagerImp = new ApiMangerImp(getApplicationContext());

        mPreference = new SPreference(getApplicationContext());

        mBack = findViewById(R.id.back_btn);

        mGenderLayout = findViewById(R.id.genderLayout);
        mMale = findViewById(R.id.genderMale);
        mFemale = findViewById(R.id.gendeFemale);
        mName = findViewById(R.id.name);
        mEmail = findViewById(R.id.email);
        // The email is shown but can't be edited. getVal reads it, but userPartialUpdate never
        // sends it.
        mEmail.setEnabled(false);
        mButton = findViewById(R.id.update);
        year_spinner = findViewById(R.id.year_spinner);
        month_spinner = findViewById(R.id.month_spinner);
        day_spinner = findViewById(R.id.day_spinner);

        mbirthLayout = findViewById(R.id.birthLayout);

        mButton = findViewById(R.id.update);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal();
                if (validateLogIn()) {
                    // The progress bar shown here is dismissed in both callbacks of
                    // userPartialUpdate.
                    myProgressBar.show();
                    userPartialUpdate(mPreference.getUserDetailId());

                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfile.this, SettingActivity.class);
                startActivity(intent);
                // English uses the left-to-right animation pair and any other language uses the
                // mirrored one. onBackPressed and the dialog's OK button make the same choice.
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                }
                finish();
            }
        });

        mMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a gender highlights it in blue and resets the other one to black text on
                // white.
                isClicked = true;
                mGenderVal = "M";

                mMale.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorBlue));
                mFemale.setBackgroundColor(Color.WHITE);
                mMale.setTextColor(Color.WHITE);
                mFemale.setTextColor(Color.parseColor("#000000"));
            }
        });
        mFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClicked = true;
                mGenderVal = "F";
                mFemale.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorBlue));
                mMale.setBackgroundColor(Color.WHITE);
                mFemale.setTextColor(Color.WHITE);
                mMale.setTextColor(Color.parseColor("#000000"));
            }
        });

        year_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
                mPreviousYearPos = position;
                year_spinner.setSelection(mPreviousYearPos);
                // The day list is rebuilt because the year decides whether February has 28 or 29
                // days.
                setDays();
            }

            @Override
            public void onNothingSelected(AdapterView < ? > parent) {

            }
        });

        month_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
                // Position 0 gives IsMonth 1 and intMonthVal "01", and position 10 gives 11 and
                // "11". intMonthVal is set only here, and getVal puts it into the birth date.
                IsMonth = position + 1;
                if (position + 1 <= 9) {
                    intMonthVal = "0" + (position + 1);
                } else {
                    intMonthVal = String.valueOf(position + 1);
                }
                // February: reset a day that may not exist in the month
                if (position == 1) {
                    if (mPreviousDayPos > 27)
                        mPreviousDayPos = 0;
                }
                mPreviousMonthPos = position;
                month_spinner.setSelection(mPreviousMonthPos);

                setDays();
            }

            @Override
            public void onNothingSelected(AdapterView < ? > parent) {

            }
        });

        day_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
                // Only the position is kept, so setDays can restore the day after it rebuilds the
                // list.
                mPreviousDayPos = position;
                day_spinner.setSelection(mPreviousDayPos);
            }

            @Override
            public void onNothingSelected(AdapterView < ? > parent) {

            }
        });
        //Populate years
        populateYears(18, 101);
    }

    /**
     * Joins the selected year label, the padded month and the day label as YYYY-MM-DD. Month "03"
     * and day "07" give YYYY-03-07, because both are already two digits.
     */
    private void getVal() {
        mNameVal = mName.getText().toString();
        mEmailval = mEmail.getText().toString();
        mDateOfBirth = year_spinner.getSelectedItem().toString() + "-" + intMonthVal + "-" + day_spinner.getSelectedItem().toString();
    }

    /**
     * The checks run in order: first a non-empty name and a chosen gender, then the age limit from
     * the selected year, the 1-based month and the day. The first failure shows a snackbar and
     * returns false.
     */
    private boolean validateLogIn() {
        if (mNameVal.length() == 0 || isClicked == false) {
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.all_field_required), Snackbar.LENGTH_LONG).show();
            return false;

        } else if (Validation.isYoungerThan18(Integer.parseInt(year_spinner.getSelectedItem().toString()), IsMonth, Integer.parseInt(day_spinner.getSelectedItem().toString()))) {
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.ageError), Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the day spinner for the selected year and month, then puts back the remembered
     * month, day and year positions.
     */
    public void setDays() {
        int currentYear = Integer.parseInt(year_spinner.getSelectedItem().toString());

        String monthValue = month_spinner.getSelectedItem().toString();
        List < String > months = new ArrayList < String >(
                Arrays.asList(getResources().getStringArray(R.array.months)));
        // The month index is the position of the selected label within R.array.months, so the
        // month labels must match that array.
        Calendar mycal = new GregorianCalendar(currentYear, months.indexOf(monthValue), 1);

        // Get the number of days in that month
        int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Labels are zero-padded, so count 0 gives "01" and count 9 gives "10". A 30-day month
        // gives "01" to "30".
        String[] days = new String[daysInMonth];
        for (int count = 0; count < daysInMonth; count++) {
            if (count < 9) {
                days[count] = "0" + (count + 1);
            } else {
                days[count] = "" + (count + 1);
            }


        }
        ArrayAdapter < String > adapt1 = new ArrayAdapter < String > (this,
                android.R.layout.simple_spinner_dropdown_item, days);
        adapt1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter replaces the day selection, so the remembered positions are restored
        // below.
        day_spinner.setAdapter(adapt1);
        month_spinner.setSelection(mPreviousMonthPos);
        // The remembered day is restored whenever it exists in the month just built.
        if (mPreviousDayPos < daysInMonth) {
            day_spinner.setSelection(mPreviousDayPos);
        }
        year_spinner.setSelection(mPreviousYearPos);

    }

    /**
     * Fills the year spinner newest first: entry i is the current year minus the minimum age minus
     * i. With 18 and 101 that makes 83 entries, from 18 to 100 years back, so position 0 is the
     * latest birth year the list offers.
     */
    public void populateYears(int limit_min_allowed_age, int limit_max_allowed_age) {
        int yearNow = Calendar.getInstance().get(Calendar.YEAR);
        int years_array_size = limit_max_allowed_age - limit_min_allowed_age;
        mYears_array = new String[years_array_size];
        for (int i = 0; i < years_array_size; i++) {
            mYears_array[i] = (yearNow - limit_min_allowed_age - i) + "";
        }
        ArrayAdapter < String > adapt = new ArrayAdapter < String > (this,
                android.R.layout.simple_spinner_dropdown_item, mYears_array);
        adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        year_spinner.setAdapter(adapt);
    }

    private void changeStatusBarColor() {
        // The status bar color can only be set from API 21 on. Older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(EditProfile.this, R.color.colorbg));
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(EditProfile.this, SettingActivity.class);
        startActivity(intent);
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        }
        finish();

    }


    /**
     * The activity-level listener does nothing, because each spinner has its own listener set in
     * initUI.
     */
    @Override
    public void onItemSelected(AdapterView < ? > adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView < ? > adapterView) {

    }

    /**
     * Sends gender, birth date and first name as a partial update of the user with the given id.
     * The stored token is sent in the "Token " form.
     */
    void userPartialUpdate(String id) {

        BodyObject mBody = new BodyObject();
        mBody.profile.put("gender", mGenderVal);
        mBody.profile.put("dateOfBirth", mDateOfBirth);
        mBody.firstName = mNameVal;

        mApiManagerImp.userPartialUpdate("Token " + mPreference.getUserToken(), id, mBody).enqueue(new Callback < JsonObject > () {
            @Override
            public void onResponse(Call < JsonObject > call, Response < JsonObject > response) {
                Log.d("r", "");
                // Only status 200 counts as success. Name and gender are then saved locally before
                // the success dialog is shown.
                if (response.code() == 200) {
                    mPreference.setFirstName(mNameVal);
                    mPreference.setGENDER(mGenderVal);
                    limitExitedDialog(getResources().getString(R.string.updation_successful));
                } else {
                    try {
                        // Any other status reads the error body as JSON and shows the first
                        // nonFieldErrors entry. A body that doesn't parse is only printed.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        if (jObjError.has("nonFieldErrors")) {
                            Toast.makeText(getApplicationContext(),
                                jObjError.getJSONArray("nonFieldErrors").get(0).toString(), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dismissed for every response, success or not.
                myProgressBar.dismiss();
            }

            @Override
            public void onFailure(Call < JsonObject > call, Throwable t) {
                Log.d("r", "");
                myProgressBar.dismiss();

            }
        });
    }


    /**
     * Loads the profile and fills the form from the first entry of results.
     */
    void getUserDetail() {
        mApiManagerImp.getuserList("Token " + mPreference.getUserToken()).enqueue(new Callback < JsonObject > () {
            @Override
            public void onResponse(Call < JsonObject > call, Response < JsonObject > response) {
                Log.d("ress", String.valueOf(response));
                if (response.body() != null) {
                    try {


                        // The Gson body is turned back into text and reparsed with org.json.
                        JSONObject jObjError = new JSONObject(String.valueOf(response.body()));
                        if (jObjError.has("results")) {
                            mName.setText(jObjError.getJSONArray("results").getJSONObject(0).get("firstName").toString());
                            mPreference.setFirstName(jObjError.getJSONArray("results").getJSONObject(0).get("firstName").toString());
                            mEmail.setText(jObjError.getJSONArray("results").getJSONObject(0).get("email").toString());

                            String date = jObjError.getJSONArray("results").getJSONObject(0).getJSONObject("profile").get("dateOfBirth").toString();
                            // The last three parts are taken as year, month and day. For example
                            // "...-07-15" gives month position 6 and day position 14. A birth date
                            // not set yet ("null") leaves the date spinners as they are.
                            String[] split0 = date.split("-");

                            if (split0.length >= 3) {
                                // Years descend one per position from mYears_array[0], so the year
                                // position is that first year minus the birth year. A birth year
                                // five below the first entry gives position 5. This needs
                                // populateYears to have run, which initUI does.
                                int mCurrYear = Integer.parseInt(mYears_array[0]);
                                mPreviousMonthPos = Integer.parseInt(split0[split0.length - 2]) - 1;
                                mPreviousDayPos = Integer.parseInt(split0[split0.length - 1]) - 1;
                                mPreviousYearPos = mCurrYear - Integer.parseInt(split0[split0.length - 3]);

                                month_spinner.setSelection(Integer.parseInt(split0[split0.length - 2]) - 1);
                                year_spinner.setSelection(mPreviousYearPos);
                            }


                            // Any gender value other than "M" is shown as female.
                            String gender = jObjError.getJSONArray("results").getJSONObject(0).getJSONObject("profile").get("gender").toString();
                            if (gender.equals("M")) {
                                isClicked = true;
                                mGenderVal = "M";
                                mMale.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorBlue));
                                mFemale.setBackgroundColor(Color.WHITE);
                                mMale.setTextColor(Color.WHITE);
                                mFemale.setTextColor(Color.parseColor("#000000"));
                            } else {
                                isClicked = true;
                                mGenderVal = "F";
                                mFemale.setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorBlue));
                                mMale.setBackgroundColor(Color.WHITE);
                                mFemale.setTextColor(Color.WHITE);
                                mMale.setTextColor(Color.parseColor("#000000"));
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A missing body means an error reply. Its "detail" message is shown as a
                        // toast when present.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        if (jObjError.has("detail")) {
                            Toast.makeText(getApplicationContext(),
                                jObjError.get("detail").toString(), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onFailure(Call < JsonObject > call, Throwable t) {

                // A network failure is only logged, and the form keeps its defaults.
                Log.d("ress", String.valueOf(t));

            }
        });
    }

    /**
     * Shows a message dialog that back or an outside touch can't dismiss. Its OK button is the
     * only way out, and it leads to the settings screen.
     */
    void limitExitedDialog(String message) {
        final Dialog alertDialogBuilder = new Dialog(this);
        alertDialogBuilder.setContentView(R.layout.dialog_layout);
        alertDialogBuilder.setCancelable(false);
        // The window is made transparent so only the drawn layout shows.
        alertDialogBuilder.getWindow().setBackgroundDrawableResource(
            android.R.color.transparent);
        TextView mOk = alertDialogBuilder.findViewById(R.id.ok_btn);
        TextView mDialogMsg = alertDialogBuilder.findViewById(R.id.dialogMsg);
        mDialogMsg.setText(message);

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                Intent intent = new Intent(EditProfile.this, SettingActivity.class);
                startActivity(intent);
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                }
                finish();
            }
        });
        alertDialogBuilder.show();

    }


}
