/*
 * Lets a logged-in user change their password. A tap on update copies the three fields, checks
 * them locally, and sends them through ApiMangerImp with the language code and a "Token "
 * authorization value from SPreference. A 200 reply carrying "detail" shows a success toast and
 * returns to SettingActivity; any other status toasts the first message in the error body. The
 * back button, the system back key and a successful change all open SettingActivity with a
 * language-dependent slide and finish this screen. changeVolly builds the same kind of change
 * request over Volley, with the same header format.
 */
package com.weldalia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassActivity extends MainActivity {

    EditText mOldPass, mNewPass, mConfirmPass;
    Button mUpdateBtn;
    ImageView mBackbtn;
    /**
     * Filled by getVal from the input fields; validateChangePass and the request both read these
     * copies, not the views.
     */
    String mOldPassVal, mNewPasswordVal, mConfirmPasswordVal;
    private ApiMangerImp mApiManagerImp;
    private SPreference mPreference;

    /**
     * Has to run after setContentView, because every findViewById here looks in the inflated
     * activity_change_pass layout.
     */
    void initUI() {
        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        mPreference = new SPreference(getApplicationContext());
        mOldPass = findViewById(R.id.old_pass);
        mNewPass = findViewById(R.id.new_pass);
        mConfirmPass = findViewById(R.id.conform_pass);
        mUpdateBtn = findViewById(R.id.update_btn);
        mBackbtn = findViewById(R.id.back_btn);
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getVal must come first, because validateChangePass checks the stored strings,
                // not the fields.
                getVal();
                if (validateChangePass()) {
                    // The arguments are passed in the order language code, old password, new
                    // password, confirmation, then the authorization header value.
                    mApiManagerImp.changePassword(mPreference.getLeng(),
                            mOldPassVal, mNewPasswordVal, mConfirmPasswordVal,
                            "Token " + mPreference.getUserToken()).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    Log.d("", "");
                                    // Only status 200 counts as success, and success also needs a
                                    // "detail" key; a 200 reply without it leaves the screen as it
                                    // is.
                                    if (response.code() == 200) {
                                        try {
                                            // The Gson body is turned into text and parsed again
                                            // with org.json; a null body becomes "null", which
                                            // fails to parse and is caught below.
                                            JSONObject obj = new JSONObject(String.valueOf(response.body()));
                                            if (obj.has("detail")) {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pass_change_successful), Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(ChangePassActivity.this, SettingActivity.class);
                                                startActivity(intent);
                                                // The "en" language slides left to right, and every
                                                // other language uses the mirrored right-to-left
                                                // animation; both use the same second overlay.
                                                if (mPreference.getLeng().equals("en")) {

                                                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                                                } else {

                                                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);

                                                }
                                                // Finishing stops this screen from staying on the
                                                // back stack under the settings screen.
                                                finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            // The error body is parsed as JSON, and the first
                                            // message of the first field named, "oldPassword" when
                                            // that is wrong, is toasted. A body without a field
                                            // list shows nothing.
                                            JSONObject jsonObjectError = new JSONObject(response.errorBody().string());
                                            if (jsonObjectError.has("oldPassword")) {
                                                Log.d("sss", String.valueOf(jsonObjectError));
                                            }
                                            Iterator<String> fields = jsonObjectError.keys();
                                            if (fields.hasNext()) {
                                                // getJSONArray throws when the first field's value
                                                // is not an array, so that case is caught below and
                                                // no toast is shown.
                                                Toast.makeText(getApplicationContext(), jsonObjectError.getJSONArray(fields.next()).get(0).toString(), Toast.LENGTH_SHORT).show();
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
                                    // A network failure is only logged, so the user gets no
                                    // feedback and can tap update again.
                                    Log.d("", "");
                                }
                            });
                }

            }
        });
        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangePassActivity.this, SettingActivity.class);
                startActivity(intent);
                if (mPreference.getLeng().equals("en")) {

                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                } else {

                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);

                }
                finish();
            }
        });
    }

    void getVal() {
        mOldPassVal = mOldPass.getText().toString();
        mNewPasswordVal = mNewPass.getText().toString();
        mConfirmPasswordVal = mConfirmPass.getText().toString();
    }

    /**
     * Checks stop at the first failure. Any empty field shows one snackbar. Otherwise each field,
     * in order (old, new, confirm), must be at least 6 characters, and the failing field gets
     * focus and an error. A mismatch is reported on the confirm field. For example, a 5-character
     * old password is flagged even when the new entries also differ.
     */
    boolean validateChangePass() {
        boolean Register = false;
        if (mOldPassVal.length() == 0 || mNewPasswordVal.length() == 0 || mConfirmPasswordVal.length() == 0) {
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.all_field_required), Snackbar.LENGTH_LONG).show();
        } else if (mOldPassVal.length() < 6) {
            mOldPass.requestFocus();
            mOldPass.setError(getResources().getString(R.string.Password_invalid));
        } else if (mNewPasswordVal.length() < 6) {
            mNewPass.requestFocus();
            mNewPass.setError(getResources().getString(R.string.Password_invalid));
        } else if (mConfirmPasswordVal.length() < 6) {
            mConfirmPass.requestFocus();
            mConfirmPass.setError(getResources().getString(R.string.Password_invalid));
        } else if (!mNewPasswordVal.equals(mConfirmPasswordVal)) {
            mConfirmPass.requestFocus();
            mConfirmPass.setError(getResources().getString(R.string.Password_not_match));
        } else {
            Register = true;
        }
        return Register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_change_pass);
        initUI();
        changeStatusBarColor();
    }

    private void changeStatusBarColor() {
        // setStatusBarColor only exists from Lollipop on, and the system-bar-backgrounds flag has
        // to be set for the color to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorbg));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ChangePassActivity.this, SettingActivity.class);
        startActivity(intent);
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        }
        finish();
    }

    /**
     * Builds a JSON body with oldPassword, newPassword1 and newPassword2 and posts it with the
     * same "Token " authorization header as the Retrofit call. The response and any error are only
     * logged.
     */
    void changeVolly() {
        String URL = "https://api.example/api/auth/password/change/";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("oldPassword", "OLD_PASSWORD_PLACEHOLDER");
            jsonBody.put("newPassword1", "NEW_PASSWORD_PLACEHOLDER");
            jsonBody.put("newPassword2", "NEW_PASSWORD_PLACEHOLDER");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new Volley queue is created on each call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("", "");
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("", "");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Token " + mPreference.getUserToken());
                return headers;
            }

        };
        // A 1000 ms timeout with 2 retries and a backoff multiplier of 1.0 gives up to three
        // attempts, each with the same one-second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 2, 1.0f));
        requestQueue.add(stringRequest);
    }
}
