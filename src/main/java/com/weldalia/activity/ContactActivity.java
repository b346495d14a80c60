/*
 * Shows contact-us text fetched from the server in a WebView that cannot be touched. onCreate sets
 * the layout and status bar, then initUI creates the API and preference helpers and binds the
 * views. Only after that does getContactUs request the text block list, because the request and
 * both back handlers rely on those helpers. The matching block is wrapped in an HTML page with a
 * language-specific font and loaded into the WebView. Back, by button or system key, starts
 * HomeActivity and closes this screen.
 */
package com.weldalia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.model.PolicyModel;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactActivity extends MainActivity {
    private ApiMangerImp mApiManagerImp;
    private SPreference mPreference;
    ImageView mBack;
    WebView mWeb;
    void initUI()
    {


        // Created here rather than in onCreate. Because getContactUs and onBackPressed both use
        // them, initUI must run before either.
        mApiManagerImp =  new ApiMangerImp(getApplicationContext());
        mPreference = new SPreference(getApplicationContext());
        mBack = findViewById(R.id.back_btn);
        mWeb = findViewById(R.id.webC);

        // consume all touches so the page cannot be interacted with
        mWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts HomeActivity explicitly instead of only finishing, so the user lands on
                // the home screen whichever screen opened this one.
                Intent it = new Intent(ContactActivity.this, HomeActivity.class);
                startActivity(it);
                if (mPreference.getLeng().equals("en")) {
                    overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                } else {
                    overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
                }
                finish();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_contact);
        changeStatusBarColor();
        initUI();
        getContactUs();
    }
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorbg));
        }
    }
    @Override
    public void onBackPressed() {
        Intent it = new Intent(ContactActivity.this, HomeActivity.class);
        startActivity(it);
        if (mPreference.getLeng().equals("en")) {
            overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
        } else {
            overridePendingTransition(R.anim.right_to_left1, R.anim.overlayt_second);
        }
        finish();
    }
    void getContactUs()
    {
        // Passes the stored token as is. The reply is a list of text blocks that is searched by
        // slug.
        mApiManagerImp.textBlockList(mPreference.getUserToken()).enqueue(new Callback<PolicyModel>() {
            @Override
            public void onResponse(Call<PolicyModel> call, Response<PolicyModel> response) {
                Log.d("","");
                PolicyModel result = response.body();
                if(result!=null)
                {
                    // Scans every block and loads each one whose slug is "contact-us". If several
                    // match, the last one loaded is what stays visible.
                    for (int i=0; i<result.getResults().size();i++)
                    {
                        if(result.getResults().get(i).getSlug().equals("contact-us"))
                        {
                            // English text is used only when the language is "en" and that text
                            // exists; otherwise the Arabic text is loaded if present. An English
                            // user whose block has no English text therefore sees the Arabic text,
                            // and a block with neither loads nothing.
                            if (mPreference.getLeng().equals("en") && result.getResults().get(i).getTextEn()!=null) {
                                String mimeType = "text/html";
                                String encoding = "UTF-8";
                                String text = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_res/font/poppins_semibold\")}body {font-family: MyFont;font-size: 14;width:90%}</style></head><body>"+ result.getResults().get(i).getTextEn() + "</body></html>";
                                mWeb.getSettings().setJavaScriptEnabled(true);
                                mWeb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                                // A null base URL and a null history URL load the string from
                                // memory as a page, with MIME type text/html in UTF-8.
                                mWeb.loadDataWithBaseURL(null, text, mimeType, encoding, null);
                            } else if(result.getResults().get(i).getTextAr()!=null){
                                String mimeType = "text/html";
                                String encoding = "UTF-8";
                                // Builds the same page as the English branch; only the font file
                                // differs.
                                String text = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_res/font/almarai_light.ttf\")}body {font-family: MyFont;font-size: 14;width:90%}</style></head><body>"+ result.getResults().get(i).getTextAr() + "</body></html>";
                                mWeb.getSettings().setJavaScriptEnabled(true);
                                mWeb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                                mWeb.loadDataWithBaseURL(null, text, mimeType, encoding, null);
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<PolicyModel> call, Throwable t) {
                // On failure the WebView stays empty and nothing is shown to the user.
                Log.d("","");
            }
        });
    }
}
