/*
 * Builds a modal loading dialog in onCreate, after applying the stored language, and uploads a
 * list of receipt images through uploadReceipt. The upload sends one multipart part per file
 * together with the stored token and language. A 201 reply clears the scanned images held in
 * DataManager, opens the success screen and finishes this one. Any other reply shows only the
 * first "nonFieldErrors" message, if the body has one. Every callback path dismisses the dialog,
 * so uploadReceipt must run only after onCreate has created it.
 */
package com.weldalia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weldalia.activity.ReceiptUploadSuccessfullActivity;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.DataManager;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of every screen: holds the loading dialog that screens show and dismiss around requests.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Null until onCreate runs; uploadReceipt shows it and each response or failure path dismisses
     * it.
     */
    protected Dialog myProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog's text is inflated here, so the stored language is applied first.
        Validation.rephraseLayout(this);
        myProgressBar = new Dialog(this);
        myProgressBar.setContentView(R.layout.dialog_loading);
        myProgressBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) myProgressBar.findViewById(R.id.textView)).setText(R.string.loading);
        // Back presses cannot close it, so it stays on screen until a request callback dismisses
        // it.
        myProgressBar.setCancelable(false);
    }

    /**
     * Uploads the receipts scanned before signing up or in, with the new token, then opens the
     * upload success screen.
     */
    protected void uploadReceipt(ArrayList<File> mReceiptImageFile) {
        final SPreference mPreference = new SPreference(getApplicationContext());
        myProgressBar.show();
        MultipartBody.Part[] filePart;
        // One part per file, in list order; an empty list gives an empty array and the request is
        // still sent.
        filePart = new MultipartBody.Part[mReceiptImageFile.size()];
        for (int i = 0; i < mReceiptImageFile.size(); i++) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), mReceiptImageFile.get(i));
            // Every part uses the field name "images", so the server receives one repeated field;
            // each file's own name goes with its part as the file name.
            filePart[i] = MultipartBody.Part.createFormData("images", mReceiptImageFile.get(i).getName(), requestFile);
        }
        // The header value is "Token " followed by the stored token. enqueue runs the call off the
        // main thread, and Retrofit on Android delivers both callbacks on the main thread, which
        // lets them touch the dialog and start activities.
        new ApiMangerImp(getApplicationContext()).receiptCreation("Token " + mPreference.getUserToken(), mPreference.getLeng(), filePart).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("rs", String.valueOf(response));
                // Only 201 counts as success; any other status, even another 2xx, takes the error
                // branch.
                if (response.code() == 201) {
                    // Clears the scanned images kept in the DataManager singleton once the server
                    // has accepted them.
                    DataManager.getInstance().setHavImage(false);
                    DataManager.getInstance().getmImageCollection().clear();
                    try {
                        JSONObject obj = new JSONObject(String.valueOf(response.body()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        Intent intent = new Intent(MainActivity.this, ReceiptUploadSuccessfullActivity.class);
                        startActivity(intent);

                        // "en" uses one enter animation and every other stored language uses the
                        // other; the exit animation is the same for both.
                        if (mPreference.getLeng().equals("en")) {
                            overridePendingTransition(R.anim.overlay_right_to_left, R.anim.overlayt_second);
                        } else {
                            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                        }

                    // Called after startActivity, so this screen leaves the back stack once the
                    // success screen opens.
                    finish();
                }else {
                    try {
                        JSONObject jsonObject = null;
                        // A body that is not JSON throws JSONException, which is caught below, and
                        // then no message is shown.
                        jsonObject = new JSONObject(response.errorBody().string());
                        if (jsonObject.has("nonFieldErrors")){
                            // Only the first "nonFieldErrors" message is shown; field-specific
                            // errors under other keys are not displayed.
                            DataManager.getInstance().limitExitedDialog(MainActivity.this,jsonObject.getJSONArray("nonFieldErrors").get(0).toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after both branches, including when parsing the error body threw.
                myProgressBar.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("rs", String.valueOf(t));
                // On a network failure the error is only logged and the dialog closed; no message
                // is shown and the DataManager images are kept.
                myProgressBar.dismiss();


            }
        });
    }}
