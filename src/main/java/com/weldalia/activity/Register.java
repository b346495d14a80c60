/*
 * Runs the sign-up screen: it collects email, password, gender, a birth date from three linked
 * spinners and an optional referral code, then posts them to the registration endpoint. Choosing a
 * year or month rebuilds the day list through setDays, and the remembered spinner positions put
 * each selection back after an adapter is replaced. On a 201 reply it stores the signed-in flag
 * and the token from "key", then either hands pending images from the shared DataManager to
 * uploadReceipt or moves on to another screen. onCreate must set the layout before initUI looks up
 * any views.
 */
package com.weldalia.activity;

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
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.DataManager;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Register extends MainActivity implements AdapterView.OnItemSelectedListener {
    Button mReg_btn;
    TextView mlogin, mGender_Female, mGender_male;
    TextView mTCTxt,mPPTxt;
    EditText mEmail_edit, mPassword_edit;
    EditText mReferralOptionalEditTxt;
    LinearLayout mMonth_Layout, mDate_Layout, mYear_Layout;
    LinearLayout mGender_Layout;
    ApiMangerImp mApiManagerImp;
    LinearLayout mdBLayout;
    SPreference mPreference;
    ImageView mImg_Cancel;
    /**
     * Set true by the male button and false by the female one; getVal turns it into "M" or "F".
     * Its default of false would mean "F", but validateRegister refuses to submit until isClick
     * shows that a gender was actually tapped.
     */
    boolean isValid;
    String mEmailval,mPasswordVal;
    String mGenderval;
    Spinner mMonth_spinner, mDay_spinner, mYear_spinner;
    String mYRval, mDayval,mMntval,mDateOfBirth;
    boolean validMailPassword = false;
    String[] mYear;
    /**
     * Last chosen positions of the three spinners; setDays and the listeners re-apply them each
     * time the day adapter is rebuilt, so the user's choice survives the rebuild.
     */
    Integer mPreviousMonthPos = 0;
    Integer mPreviousYearPos = 0;
    Integer mPreviousDayPos = 0;
    boolean isClick = false;
    private int IsMonth = 0;
    /**
     * Overwritten by the "value" intent extra when one is present; after a successful sign-up with
     * no pending images, "scan" leads to the receipt-success screen and anything else leads home.
     */
    String mIntentValue = "temp";
    String mDayInt;
    String monthInt;
    String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*"
            + "(\\.[A-Za-z]{2,})$";
    /**
     * Looks up every view and wires all listeners, so it must run after setContentView; the year
     * adapter is filled near the end, after the spinner listeners are attached.
     */
    void initUI(){
        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        mPreference = new SPreference(getApplicationContext());
        mReg_btn = findViewById(R.id.reg_btn);
        mEmail_edit = findViewById(R.id.email_Edit);
        mPassword_edit = findViewById(R.id.password_edit);
        mReferralOptionalEditTxt = findViewById(R.id.referral_edit);


        //Gender..
        mGender_male = findViewById(R.id.genderRegMale);
        mGender_Female = findViewById(R.id.gendeRegFemale);

        //All Date Layout..
        mMonth_Layout = findViewById(R.id.monthRegLayout);
        mDate_Layout = findViewById(R.id.dateRegLayout);
        mYear_Layout = findViewById(R.id.yearRegLayout);

        //Gender Layout..
        mGender_Layout = findViewById(R.id.gender_RegLayout);

        //Month,Day and Year spinner..
        mMonth_spinner = findViewById(R.id.month_spinner);
        mDay_spinner = findViewById(R.id.day_spinner);
        mYear_spinner = findViewById(R.id.year_spinner);
        mdBLayout = findViewById(R.id.birthLayout);
        mImg_Cancel = findViewById(R.id.cancel);
        mlogin = findViewById(R.id.login);
        mTCTxt = findViewById(R.id.term_condition_register);
        mPPTxt = findViewById(R.id.privacy_policy_register);

        //Display referral code if App already have in the PREF OTHERWISE EMPTY
        if (!mPreference.getIsReferringCode().equals(""))
            mReferralOptionalEditTxt.setText(mPreference.getIsReferringCode());

        if (getIntent().getStringExtra("value") !=null)
        mIntentValue = getIntent().getStringExtra("value");

        mTCTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Register.this, TermAndConditionActivity.class);
                intent.putExtra("mTag", "notLogin");
                startActivity(intent);
                overridePendingTransition(R.anim.overlay_bottom_to_top, R.anim.overlayt_second);

            }
        });
        mPPTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Register.this, PrivacyPolicyActivity.class);
                intent.putExtra("mTag", "notLogin");
                startActivity(intent);
                overridePendingTransition(R.anim.overlay_bottom_to_top, R.anim.overlayt_second);
            }
        });
        mImg_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the shared pending-image state so a later sign-up does not upload images
                // queued before this screen was closed.
                DataManager.getInstance().setHavImage(false);
                DataManager.getInstance().getmImageCollection().clear();
                Intent i = new Intent(Register.this, HomeActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.overlay_top_to_bottom, R.anim.overlayt_second);
                finish();
            }
        });


        mlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Register.this, LoginActivity.class);
                startActivity(i);
                // The slide direction follows the stored language: "en" slides right to left and
                // any other value slides left to right.
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                }
                finish();
            }
        });
        mGender_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClick records that some gender was chosen; isValid records which one, and the
                // two buttons swap their blue and white styling.
                isClick = true;
                isValid = true;
                mGender_male.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.colorBlue));
                mGender_Female.setBackgroundColor(Color.WHITE);
                mGender_male.setTextColor(Color.WHITE);
                mGender_Female.setTextColor(Color.parseColor("#000000"));
            }
        });
        mGender_Female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClick = true;
                isValid = false;
                mGender_Female.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.colorBlue));
                mGender_male.setBackgroundColor(Color.WHITE);
                mGender_Female.setTextColor(Color.WHITE);
                mGender_male.setTextColor(Color.parseColor("#000000"));
            }
        });
        mYear_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mYear = new String[position];
                // The position is stored before setDays so that the rebuilt day list and the month
                // and year spinners are restored to the current selection.
                mPreviousYearPos = position;
                mYear_spinner.setSelection(mPreviousYearPos);
                setDays();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        /**
         * Month AdapterView
         */
        mMonth_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the zero-based position into a two-digit month for the date string:
                // position 8 gives 9 and so "09", while position 10 gives "11".
                IsMonth = position + 1;
                if (IsMonth <= 9) {
                    mMntval = "0" + IsMonth;
                } else {
                    mMntval = String.valueOf(IsMonth);
                }
                // Position 1 is the second month; a remembered day index above 27 (day 29 or
                // later) is reset to the first day before the shorter day list is built.
                if (position == 1) {
                    if (mPreviousDayPos > 27) {
                        mPreviousDayPos = 0;
                    }
                }
                mPreviousMonthPos = position;
                // setDays rebuilds the day adapter for the new month and year, and the month
                // selection is then set again from the stored position.
                setDays();
                mMonth_spinner.setSelection(mPreviousMonthPos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mDay_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Pads the day the same way as the month: position 4 gives day 5 and the string
                // "05".
                int IsDay = position + 1;
                if (IsDay <= 9) {
                    mDayval = "0" + IsDay;
                } else {
                    mDayval = String.valueOf(IsDay);
                }
                 mPreviousDayPos = position;
                mDay_spinner.setSelection(mPreviousDayPos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        populateYears(18, 101);// Display years from 18 to 100 years ago..
        mReg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getVal has to run first because validateRegister and the request both read the
                // fields it fills.
                getVal();
                if (validateRegister()) {
                    String mType = "";
                    String isReferralCode;
                    // An empty referral box is sent as an empty string instead of being left out.
                    if (!mReferralOptionalEditTxt.getText().toString().equals(""))
                        isReferralCode = mReferralOptionalEditTxt.getText().toString();
                    else
                        isReferralCode = mType;
                    mApiManagerImp.userRegistration(mPreference.getLeng(), mEmailval, mPasswordVal,mDateOfBirth,mGenderval,mPreference.getLeng(),isReferralCode)
                            .enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                                    Log.d("rrr", String.valueOf(response));
                                    // Only status 201 with a body counts as success; any exception
                                    // while reading the token or navigating is caught and printed,
                                    // and the user stays on this screen.
                                    if (response.code() == 201 && response.body() != null){
                                            try {
                                                //save pref....
                                                mPreference.setSign_In(true);
                                                // The token is read from the "key" member of the
                                                // reply and stored together with the signed-in flag
                                                // before any navigation or upload starts.
                                                mPreference.setUserToken(response.body().getAsJsonObject().get("key").getAsString());
                                                // When images were queued before sign-up,
                                                // uploadReceipt takes over and this callback opens
                                                // no screen itself.
                                                if (DataManager.getInstance().isHavImage()){
                                                    uploadReceipt(DataManager.getInstance().getmImageCollection());
                                                }else {
                                                    if (mIntentValue.equals("scan")){
                                                        Intent intent = new Intent(Register.this, ReceiptUploadSuccessfullActivity.class);
                                                        startActivity(intent);
                                                        if (mPreference.getLeng().equals("en")) {
                                                            overridePendingTransition(R.anim.overlay_right_to_left, R.anim.overlayt_second);
                                                        } else {
                                                            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                                                        }
                                                        finish();
                                                    }else {
                                                        Intent intent = new Intent(Register.this, HomeActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }


                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                    }else {
                                        try {
                                            // Non-201 replies are parsed as a JSON error body; the
                                            // first message under "email" is shown, or if that key
                                            // is missing the first under "dateOfBirth", and other
                                            // keys show nothing.
                                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                            if (jsonObject.has("email")){
                                                Toast.makeText(getApplicationContext(), jsonObject.getJSONArray("email").get(0).toString(), Toast.LENGTH_SHORT).show();

                                            }else if (jsonObject.has("dateOfBirth")){
                                                Toast.makeText(getApplicationContext(), jsonObject.getJSONArray("dateOfBirth").get(0).toString(), Toast.LENGTH_SHORT).show();

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    // A network failure is only logged, so the user sees no
                                    // message and can tap register again.
                                    Log.d("rrr", String.valueOf(t));
                                }
                            });
                }
            }
        });
    }

    /**
     * getVal Method...
     */
    private void getVal() {
        mEmailval = mEmail_edit.getText().toString();
        mPasswordVal = mPassword_edit.getText().toString();
        // Gender comes from the last tapped button, and the year is read directly from the
        // spinner, whose items are plain year strings.
        if (isValid) {
            mGenderval = "M";
        }else {
            mGenderval = "F";
        }
        mYRval = mYear_spinner.getSelectedItem().toString();
        // Builds an ISO-style date from the padded month and day kept by the listeners: year
        // "1990", month "03" and day "05" give "1990-03-05".
        mDateOfBirth = mYRval+"-"+ mMntval+"-"+mDayval;
    }

    /**
     * UserRegistration_Email_Address validate Method...
     */
    boolean validateRegister() {
        boolean validValue = false;
        // Email, password and a gender choice must all be present, or a single "all fields
        // required" snackbar is shown instead of field errors.
        if (mEmailval.length() != 0 && mPasswordVal.length() != 0 && isClick) {
            if (mEmailval.length() == 0) {
                mEmail_edit.requestFocus();
                mEmail_edit.setError(getResources().getString(R.string.email_required));

            } else if (!mEmailval.trim().matches(emailPattern)) {
                mEmail_edit.requestFocus();
                mEmail_edit.setError(getResources().getString(R.string.email_invalid));
            } else if (mPasswordVal.length() <6){
                mPassword_edit.requestFocus();
                mPassword_edit.setError(getResources().getString(R.string.Password_invalid));
            }else {
                validValue = true;
            }
        } else {
            Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.all_field_required), Snackbar.LENGTH_LONG).show();

        }
        return validValue;
    }
    /**
     * calculate Number day count method...
     * COUNT THE NUMBER OF DAYS ON THE BASE OF MONTH IS UPDATE ON ADAPTER...
     * AND DISPLAY ON THE BASE OF DAYS..
     */
    public void setDays() {
        int month, year;
        month = 0;
        String month1;

        // The year items are built by populateYears as digit strings, so parsing them yields the
        // calendar year.
        year = Integer.parseInt(mYear_spinner.getSelectedItem().toString());
        month1 = mMonth_spinner.getSelectedItem().toString();
        List<String> listMonth = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.months)));

        String str[] = null;
        // The month index is found by matching the selected text against R.array.months; if the
        // text is not found, indexOf gives -1 and the lenient calendar rolls back to December of
        // the previous year.
        month = listMonth.indexOf(month1);
        GregorianCalendar gcalendar = new GregorianCalendar(year, month, 1);
        // Counts the actual days in that month, leap years included: year 2000, month index 1
        // gives 29, and year 1999 gives 28.
        int datesInMonth = gcalendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        str = new String[datesInMonth];

        for (int i = 0; i < datesInMonth; i++) {
            int temp = i + 1;
            str[i] = "" + temp;
        }

        // A new adapter holding the strings "1" to the day count replaces the old one each time,
        // which resets the day spinner's selection.
        ArrayAdapter<String> adapterDay = new ArrayAdapter<String>(Register.this,
                android.R.layout.simple_spinner_dropdown_item, str);
        adapterDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDay_spinner.setAdapter(adapterDay);
        mMonth_spinner.setSelection(mPreviousMonthPos);
        // Keeps the stored day inside the new list: a stored index 30 (day 31) in a 30-day month
        // is reset to 0, the first day.
        if (mPreviousDayPos >= datesInMonth) {
            mPreviousDayPos = 0;
        }
        mDay_spinner.setSelection(mPreviousDayPos);
        mYear_spinner.setSelection(mPreviousYearPos);
    }

    /**
     * Year AdapterView
     */
    public void populateYears(int min_age, int max_age) {
        // Builds max_age minus min_age entries counting down from the current year minus min_age;
        // with (18, 101) and current year Y that is 83 years, from Y-18 down to Y-100.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int number = currentYear - min_age;
        mYear = new String[max_age - min_age];
        int i = 0;
        while (i < max_age - min_age) {
            mYear[i] = "" + (number - i);
            i = i + 1;
        }
        ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mYear);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mYear_spinner.setAdapter(adapterYear);
    }

    /**
     * Status Bar set method
     */
    private void changeStatusBarColor() {
        // Status-bar colouring needs API 21 or higher, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlue));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Validation.rephraseLayout runs before the layout is inflated, and initUI runs after
        // setContentView so that findViewById finds the views.
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_register);
        changeStatusBarColor();
        initUI();
    }

    /**
     * Returns the default locale's month name for a zero-based index from 0 to 11, so 0 gives the
     * first month, and any other index gives "wrong".
     */
    String getMonthForInt(int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        // Back acts like the cancel icon: it clears pending images, opens the home screen and
        // finishes this activity.
        DataManager.getInstance().setHavImage(false);
        DataManager.getInstance().getmImageCollection().clear();
        startActivity(new Intent(Register.this, HomeActivity.class));
        overridePendingTransition(R.anim.overlay_top_to_bottom, R.anim.overlayt_second);
        finish();
    }

}
