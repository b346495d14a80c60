/*
 * Runs a camera screen for photographing receipts: each snapshot is shown in a preview, kept as a
 * Base64 string for the thumbnail strip, and written as a JPEG file into a shared list held by
 * DataManager. The two lists are kept in step by index, and deletPosition names the image that
 * retake and delete act on. Retake replaces that entry on the next capture, add-more appends to
 * both lists, and delete removes the entry from both. Submit uploads the files as a multipart
 * request when the user is signed in and otherwise hands them over to registration. Closing or
 * going back clears the shared list and returns home.
 */
package com.weldalia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldalia.Adapter.MoreImageShowAdapter;
import com.weldalia.MainActivity;
import com.weldalia.R;
import com.weldalia.interfaces.ClickAdapterListener;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.DataManager;
import com.weldalia.utils.SPreference;
import com.weldalia.utils.Validation;
import com.google.gson.JsonObject;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ClickAdapterListener so that thumbnail taps in the strip's adapter arrive at
 * onclickEvent.
 */
public class ScanActivity extends MainActivity implements ClickAdapterListener {
    private static final CameraLogger LOG = CameraLogger.create("GoldenApp");

    private CameraView camera;
    private ImageView mFlashBtn;
    private ImageView mCloseBtnCamL;
    private TextView mDescriptionText, mAddBtnTxt;
    private TextView mDescripCamL;
    private ImageView mCloseBtnPreviewL;
    private ImageView mCapture;
    private ImageView mDeleteBtn;
    private Camera mHardCamera;
    /**
     * True while the torch is off; the flash button toggles it, and each new capture resets it to
     * true.
     */
    private boolean status = true;
    private ImageView mPreview;
    private RelativeLayout mCamLayout;
    private RelativeLayout mPreviewLayout;
    private LinearLayout mAddBtn;
    private TextView mRetackBtn;
    private TextView mSubmitBtn;
    private ProgressBar progressBar;

    String imagePath;
    Uri bmpUri = null;
    private RecyclerView mMoreImageRY;
    private MoreImageShowAdapter mMoreImageShowAdapter;
    /**
     * Index, in both image lists, of the image in the preview; delete removes it and a retake
     * overwrites it. It becomes the last index after an append or removal, and the tapped index in
     * onclickEvent.
     */
    int deletPosition = 0;
    byte[] data;
    boolean isSelected = false;
    /**
     * Set by the retake button so the next capture replaces the entry at deletPosition instead of
     * appending; cleared once that replacement is done.
     */
    boolean mIsRetake = false;
    /**
     * Base64 copies of the captures that feed the thumbnail adapter; entry i matches file i in
     * DataManager's collection.
     */
    private ArrayList<String> mImageCollection = new ArrayList<String>();
    String mEncodedImage;
    /**
     * The last JPEG written by getLocalBitmapUri, read straight after it in onPictureTaken.
     */
    File mFile;
    private SPreference mPreference;
    private ApiMangerImp mApiManagerImp;

    /**
     * Must run after setContentView because it looks up the views. It starts with the camera
     * layout shown and the preview hidden.
     */
    void initUI(){
        mApiManagerImp = new ApiMangerImp(getApplicationContext());
        mPreference = new SPreference(getApplicationContext());
        camera = findViewById(R.id.camera);
        mCloseBtnCamL = findViewById(R.id.close_img_camLayout);
        mDescriptionText = findViewById(R.id.descripTextPre);
        mAddBtnTxt = findViewById(R.id.add_more_text);
        mDescripCamL = findViewById(R.id.description_txtCamL);
        mCloseBtnPreviewL = findViewById(R.id.close_img);
        mCapture = findViewById(R.id.capture_img);
        mDeleteBtn = findViewById(R.id.delete_btn);
        mFlashBtn = findViewById(R.id.flash_btn);
        mPreview = findViewById(R.id.previewImage);
        mCamLayout = findViewById(R.id.camViewRL);
        mCamLayout.setVisibility(View.VISIBLE);
        mPreviewLayout = findViewById(R.id.PreviewRL);
        mPreviewLayout.setVisibility(View.GONE);
        mAddBtn = findViewById(R.id.addMore_btnLL);
        mRetackBtn = findViewById(R.id.retack_TxtBtn);
        mSubmitBtn = findViewById(R.id.submit_TxtBtn);
        mMoreImageRY = findViewById(R.id.recyclerMoreImage);

        camera.setLifecycleOwner(this);
        camera.setPlaySounds(false);
        camera.setFocusable(true);
        camera.setFocusableInTouchMode(false);

        camera.addCameraListener(new CameraListener()
        {

            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);

                Log.d("777656",result.toString());


                    // Shows the new capture and switches from the camera layout to the preview.
                    // Setting the flash off and status to true keeps the flash button's icon and
                    // its next toggle in step with the camera.
                    Bitmap bitmpImage = BitmapFactory.decodeByteArray(result.getData(), 0, result.getData().length);
                    mPreview.setImageBitmap(bitmpImage);
                    mCamLayout.setVisibility(View.GONE);
                    mPreviewLayout.setVisibility(View.VISIBLE);
                    camera.setFlash(Flash.OFF);
                    mFlashBtn.setImageResource(R.drawable.flash);
                    status = true;
                    ScanActivity.this.changeStatusBarColor();

                // Base64.DEFAULT is the same flag used when delete and onclickEvent decode these
                // strings back into bitmaps.
                data = result.getData();
                mEncodedImage = Base64.encodeToString(data, Base64.DEFAULT);

                // Writes the JPEG and sets mFile, so it has to run before the list update below
                // reads mFile.
                getLocalBitmapUri(bitmpImage);


                // Example: with two images and the second one tapped (deletPosition 1), retake
                // followed by a capture sets index 1 in both lists, and both stay at size 2.
                if (!mIsRetake) {

                    mImageCollection.add(mEncodedImage);
                    DataManager.getInstance().getmImageCollection().add(mFile);
                    deletPosition = mImageCollection.size() - 1;
                    deletPosition = DataManager.getInstance().getmImageCollection().size() - 1;
                    // Rebuilds the adapter so the strip shows the appended image.
                    adapterSet();
                } else {
                    mImageCollection.set(deletPosition, mEncodedImage);
                    DataManager.getInstance().getmImageCollection().set(deletPosition, mFile);
                    mIsRetake = false;
                    // The list object is the same one the adapter holds, so notifying it is enough
                    // after an in-place set.
                    mMoreImageShowAdapter.notifyDataSetChanged();
                }

            }
        });

        mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePicture();
            }
        });

        mRetackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With more than one image, the preview stays visible with its delete button and
                // strip. With a single image, only the camera shows.
                mCamLayout.setVisibility(View.VISIBLE);
               changeStatusBarColorTrance();

                mIsRetake = true;
                if (mImageCollection.size() > 1 && DataManager.getInstance().getmImageCollection().size() > 1){
                    mPreviewLayout.setVisibility(View.VISIBLE);
                    mDeleteBtn.setVisibility(View.VISIBLE);
                    mMoreImageRY.setVisibility(View.VISIBLE);
                }
                else{
                    mPreviewLayout.setVisibility(View.GONE);
                    mDeleteBtn.setVisibility(View.INVISIBLE);
                    mMoreImageRY.setVisibility(View.GONE);
                }

            }
        });

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                mCamLayout.setVisibility(View.VISIBLE);
                mPreviewLayout.setVisibility(View.GONE);
                mMoreImageRY.setVisibility(View.VISIBLE);
                mDeleteBtn.setVisibility(View.VISIBLE);
                ScanActivity.this.changeStatusBarColorTrance();

                // Checked after the camera opens. With two images stored, the tap still allows a
                // third capture and then leaves the button unclickable, so at most three images
                // are added this way.
                if (DataManager.getInstance().getmImageCollection().size() >= 2) {
                    mAddBtn.setClickable(false);
                    mAddBtnTxt.setAlpha(0.3f);
                }
            }
        });

        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the selected image from both lists and then previews the new last one.
                // It expects at least two images before removal, because an image is read back at
                // size()-1.
                mImageCollection.remove(deletPosition);
                DataManager.getInstance().getmImageCollection().remove(deletPosition);
                deletPosition = mImageCollection.size() - 1;
                deletPosition = DataManager.getInstance().getmImageCollection().size() - 1;
                byte[] decodedString = Base64.decode(mImageCollection.get(mImageCollection.size() - 1), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                Glide.with(ScanActivity.this).load(decodedByte).into(mPreview);

                // With one image left there is nothing to choose between, so the delete button and
                // the strip are hidden.
                if (mImageCollection.size() == 1 && DataManager.getInstance().getmImageCollection().size() == 1) {
                    byte[] decoded = Base64.decode(mImageCollection.get(0), Base64.DEFAULT);
                    Bitmap decoded1 = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                    Glide.with(ScanActivity.this).load(decoded1).into(mPreview);
                    mDeleteBtn.setVisibility(View.INVISIBLE);
                    mMoreImageRY.setVisibility(View.GONE);
                }
                adapterSet();

                // Re-enables add-more once two or fewer remain, which mirrors the size >= 2 check
                // in the add-more handler.
                if (DataManager.getInstance().getmImageCollection().size() <= 2) {
                    mAddBtnTxt.setAlpha(0.99f);
                    mAddBtn.setClickable(true);
                }
            }
        });

        mFlashBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While the torch is off, a tap turns it on; otherwise it switches the flash off.
                if (status)
                {
                    camera.setFlash(Flash.TORCH);
                    status = false;
                    mFlashBtn.setImageResource(R.drawable.flash_on);
                } else
                {
                    status = true;
                    camera.setFlash(Flash.OFF);
                    mFlashBtn.setImageResource(R.drawable.flash);
                }
            }
        });

        mCloseBtnCamL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dropping the shared files here keeps them out of the next scan session.
                DataManager.getInstance().getmImageCollection().clear();
                Intent intent = new Intent(ScanActivity.this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.overlay_top_to_bottom, R.anim.overlayt_second);
                finish();
            }
        });

        mCloseBtnPreviewL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same as the camera-layout close, but with the default transition.
                DataManager.getInstance().getmImageCollection().clear();
                Intent intent = new Intent(ScanActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Signed-in users upload at once. Otherwise the files stay in DataManager, flagged
               // by setHavImage, and the Register screen is opened with "value" set to "scan".
               if(mPreference.getSignIn())
               {
                   uploadReceipt(DataManager.getInstance().getmImageCollection());
               }
               else{

                   DataManager.getInstance().setHavImage(true);
                    Intent intent = new Intent(ScanActivity.this, Register.class);
                    intent.putExtra("value","scan");
                    startActivity(intent);
                    // "en" slides in from the right; any other language uses the mirrored
                    // animation.
                    if (mPreference.getLeng().equals("en"))
                        overridePendingTransition(R.anim.overlay_right_to_left, R.anim.overlayt_second);
                    else
                        overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                    finish();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Validation.rephraseLayout(this);
        setContentView(R.layout.activity_scan);
        changeStatusBarColorTrance();
        // Opens and releases the camera once, before the camera view opens it.
        checkCameraHardware(this);
        initUI();
    }

    /**
     * Yellow status bar for the preview. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for
     * setStatusBarColor to take effect.
     */
    private void changeStatusBarColor() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorYello));
        }

    }

    /**
     * Transparent status bar used while the camera view is showing.
     */
    private void changeStatusBarColorTrance() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

    }

    /**
     * Ignores taps in video mode or while a capture is running. A tap otherwise takes a snapshot
     * of the preview stream, and the result arrives in onPictureTaken.
     */
    private void capturePicture() {

        if (camera.getMode() == Mode.VIDEO)
        {
            return;
        }
        if (camera.isTakingPicture())
        {
            return;
        }
        camera.takePictureSnapshot();
    }

    /**
     * Builds a new adapter over mImageCollection each time. The horizontal layout is reversed, so
     * index 0 sits at the far end of the strip.
     */
    void adapterSet() {
        mMoreImageShowAdapter = new MoreImageShowAdapter(this,mImageCollection,this);
        mMoreImageRY.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        mMoreImageRY.setAdapter(mMoreImageShowAdapter);
    }

    /**
     * Same exit as the camera-layout close button: it clears the shared files and returns home.
     */
    @Override
    public void onBackPressed() {
        DataManager.getInstance().getmImageCollection().clear();
        startActivity(new Intent(ScanActivity.this,HomeActivity.class));
        overridePendingTransition(R.anim.overlay_top_to_bottom, R.anim.overlayt_second);
        finish();
    }

    /**
     * Shows the tapped thumbnail in the preview and makes it the target of delete and retake.
     */
    @Override
    public void onclickEvent(int position, boolean isCheck) {


        byte[] decodedString = Base64.decode(mImageCollection.get(position), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        deletPosition = position;
        Glide.with(this).load(decodedByte).into(mPreview);

        mMoreImageShowAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the camera when the screen is visible; onPause closes it so the device camera is
        // free while the screen is away, and onDestroy releases the view.
        camera.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.destroy();
    }

    /**
     * Returns true when the device reports a camera feature.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera; the handle opened to check it is released at once, so the
            // camera view can open the camera
            Camera c = getCameraInstance();
            if (c != null) {
                c.release();
            }
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        // Camera.open() with no argument opens the first back-facing camera. Any exception leaves
        // c as null.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            Log.d("", "");
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    protected void uploadReceipt(ArrayList<File> data) {
        myProgressBar.show();
        MultipartBody.Part[] surveyImagesParts = new MultipartBody.Part[data.size()];

        for (int index = 0; index < data.size(); index++) {
            RequestBody surveyBody = RequestBody.create(MediaType.parse("image/*"), data.get(index));
            surveyImagesParts[index] = MultipartBody.Part.createFormData("images", data.get(index).getName(), surveyBody);
        }

        mApiManagerImp.receiptCreation("Token " + mPreference.getUserToken(), mPreference.getLeng(),  surveyImagesParts).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("rs", String.valueOf(response));
                // A 201 response clears the shared files and opens the success screen, sliding in
                // from a side chosen by language. Any other code is handled as a JSON error body.
                if (response.code() == 201) {

                    DataManager.getInstance().getmImageCollection().clear();
                    try {

                        JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(ScanActivity.this,ReceiptUploadSuccessfullActivity.class);
                    startActivity(intent);
                    if (mPreference.getLeng().equals("en"))
                        overridePendingTransition(R.anim.overlay_right_to_left, R.anim.overlayt_second);
                    else
                        overridePendingTransition(R.anim.left_to_right1, R.anim.overlayt_second);
                    finish();
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());


                        // Image errors are keyed by image index. Only the first message for the
                        // first image named is shown; an empty list of images shows nothing.
                        if (jObjError.has("images")) {
                            JSONObject images = jObjError.getJSONObject("images");
                            Iterator<String> indexes = images.keys();
                            if (indexes.hasNext()) {
                                Toast toast = Toast.makeText(getApplicationContext(), images.getJSONArray(indexes.next()).get(0).toString(), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }

                        // The first general error message is shown in the blocking dialog from
                        // limitExitedDialog.
                        if (jObjError.has("nonFieldErrors")) {
                            limitExitedDialog(jObjError.getJSONArray("nonFieldErrors").get(0).toString());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                // Reached after either branch, so the progress dialog closes whether the upload
                // succeeded or was rejected.
                myProgressBar.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures only log and close the progress dialog, so the
                // user stays on the preview.
                Log.d("rs", String.valueOf(t));

                myProgressBar.dismiss();
            }
        });
    }

    /**
     * Re-encodes the decoded bitmap as JPEG at quality 90 into the app's external Pictures
     * directory, and records the file in mFile. It returns a FileProvider content URI; if the
     * write throws, it returns the URI held before the call.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {

        try
        {
            // The name is "G" followed by the current time in milliseconds, so captures taken in
            // different milliseconds get distinct files.
            File file = new File(ScanActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "G" + System.currentTimeMillis() + ".jpg");

            FileOutputStream out = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.close();

            mFile = file;
            // The authority has to match the FileProvider declared for the app, or getUriForFile
            // throws.
            bmpUri = FileProvider.getUriForFile(ScanActivity.this, "com.weldalia.provider", file);

        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Shows desc in a dialog built from dialog_layout. The dialog can't be cancelled by back or an
     * outside tap and closes only through its OK button.
     */
    void limitExitedDialog(String desc){

        final Dialog alertDialogBuilder = new Dialog(this);
        alertDialogBuilder.setContentView(R.layout.dialog_layout);
        alertDialogBuilder.setCancelable(false);
        // A transparent window background lets the layout's own background shape show.
        alertDialogBuilder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView mOkBtn = alertDialogBuilder.findViewById(R.id.ok_btn);

        TextView mDescription = alertDialogBuilder.findViewById(R.id.dialogMsg);
        mDescription.setText(desc);

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });

        alertDialogBuilder.show();
    }
}
