/*
 * Reads the e-mail and password, validates them locally, then sends them with the stored language
 * to the login call. On a 200 with a body it stores the sign-in flag and the returned "key" as the
 * token. It then either passes DataManager's pending receipt images to MainActivity.uploadReceipt
 * or opens Home. For other responses only a "nonFieldErrors" message is shown, as a Toast. The
 * register link opens Register with a language-dependent slide, and back always returns to Home.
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

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen: e-mail and password, checked with Register's rules. On success it stores the
 * token, then uploads receipts scanned before signing in or opens home.
 */
public class LoginActivity extends MainActivity {
    EditText mEmail_edit, mPassword_edit;
    Button mLogin_btn;
    TextView mRegister;
    ApiMangerImp mApiManagerImp;
    SPreference mPreference;
    String mEmailval, mPasswordVal;
    String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*"
            + "(\\.[A-Za-z]{2,})$";

    void initUI() {
        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        mPreference = new SPreference(getApplicationContext());
        mEmail_edit = findViewById(R.id.login_email);
        mPassword_edit = findViewById(R.id.login_password);
        mLogin_btn = findViewById(R.id.login_btn);
        mRegister = findViewById(R.id.register_link);

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Register.class));
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                }
                finish();
            }
        });
        mLogin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are taken at click time into fields that validateLogin and userLogin
                // both read; the password is never trimmed.
                mEmailval = mEmail_edit.getText().toString();
                mPasswordVal = mPassword_edit.getText().toString();
                if (validateLogin()) {
                    userLogin();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_login);
        changeStatusBarColor();
        initUI();
    }

    /**
     * Both fields are required; then the e-mail format and a password of at least 6 characters
     * are checked, and the first failing field gets focus and an error.
     */
    boolean validateLogin() {
        // Emptiness is checked on the raw text. An e-mail of only spaces passes here but fails the
        // pattern after trim.
        if (mEmailval.length() == 0 || mPasswordVal.length() == 0) {
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.all_field_required), Snackbar.LENGTH_LONG).show();
        } else if (!mEmailval.trim().matches(emailPattern)) {
            mEmail_edit.requestFocus();
            mEmail_edit.setError(getResources().getString(R.string.email_invalid));
        } else if (mPasswordVal.length() < 6) {
            mPassword_edit.requestFocus();
            mPassword_edit.setError(getResources().getString(R.string.Password_invalid));
        } else {
            return true;
        }
        // The empty-field case shows only a Snackbar and also returns false.
        return false;
    }

    void userLogin() {
        myProgressBar.show();
        // The e-mail is trimmed, as in validation; the password is sent exactly as typed.
        mApiManagerImp.userLogin(mPreference.getLeng(), mEmailval.trim(), mPasswordVal).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("login", String.valueOf(response));
                // The dialog is dismissed before branching, because uploadReceipt shows it again
                // for the upload.
                myProgressBar.dismiss();
                if (response.code() == 200 && response.body() != null) {
                    // Flag and token are stored before the upload, because uploadReceipt reads the
                    // token from SPreference.
                    mPreference.setSign_In(true);
                    mPreference.setUserToken(response.body().get("key").getAsString());
                    // On 201 uploadReceipt finishes this screen; on any other result the user
                    // stays on the login screen.
                    if (DataManager.getInstance().isHavImage()) {
                        uploadReceipt(DataManager.getInstance().getmImageCollection());
                    } else {
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        finish();
                    }
                } else {
                    try {
                        // Only the first "nonFieldErrors" entry is shown. Other error bodies, and
                        // unreadable ones, only print a stack trace.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        if (jsonObject.has("nonFieldErrors")) {
                            Toast.makeText(getApplicationContext(), jsonObject.getJSONArray("nonFieldErrors").get(0).toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("login", String.valueOf(t));
                myProgressBar.dismiss();
            }
        });
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlue));
        }
    }

    @Override
    public void onBackPressed() {
        // Back never returns to the previous screen; it always opens Home with a top-to-bottom
        // slide.
        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        overridePendingTransition(R.anim.overlay_top_to_bottom, R.anim.overlayt_second);
        finish();
    }
}
