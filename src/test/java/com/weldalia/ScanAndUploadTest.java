/*
 * Drives ScanActivity with the camera permission granted, handing it JPEGs through
 * CameraViewTestHooks.deliverPicture in place of real captures. It checks the preview, the
 * thumbnail strip, retake, delete, the flash icon and the three-image limit. It then checks
 * uploads for a signed-in user and for a guest who registers, a server rejection, and the buttons
 * on the success screen. The kept images are files in the shared DataManager singleton's
 * collection. Every test picture is 30 px high, so its width identifies it, and widths() reads the
 * collection back as a list of widths.
 */
package com.weldalia;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.otaliastudios.cameraview.CameraViewTestHooks;
import com.weldalia.activity.HomeActivity;
import com.weldalia.activity.ReceiptUploadSuccessfullActivity;
import com.weldalia.activity.Register;
import com.weldalia.activity.ScanActivity;
import com.weldalia.activity.ViewAllReceiptActivity;
import com.weldalia.utils.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning receipts, uploading them (signed in or after sign-up) and the success screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndUploadTest extends AppTestBase {

    /**
     * FileProvider caches its roots for the process, but Robolectric gives every test a new
     * external-files folder: forget the previous test's root. The user has allowed the camera.
     */
    @Before
    public void forgetFileProviderRootsAndAllowTheCamera() throws Exception {
        // sCache is a private static map, reached by reflection. Clearing it makes FileProvider
        // read its roots again on next use, against the current test's folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void signedInCaptureAndSubmitUploadsTheReceipt() throws Exception {
        String token = signInDemo();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // A 40 px-wide picture goes in. Afterwards the preview replaces the camera view and keeps
        // that width.
        capture(scan, 40);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.PreviewRL).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.camViewRL).getVisibility());
        assertEquals(40, ((ImageView) scan.findViewById(R.id.previewImage)).getDrawable().getIntrinsicWidth());
        scan.findViewById(R.id.submit_TxtBtn).performClick();
        // Submitting while signed in uploads the image and opens the success screen.
        waitOpened(scan, ReceiptUploadSuccessfullActivity.class);
        JsonObject receipts = api("GET", "receipts/", token, null);
        // The demo account starts with 12 receipts, as the error test confirms, so one upload
        // makes 13. The newest receipt is first in the list and carries the single image.
        assertEquals(13, receipts.get("count").getAsInt());
        JsonObject newest = receipts.getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals("pending", newest.get("status").getAsString());
        assertEquals(1, newest.getAsJsonArray("images").size());
        // A successful upload empties the shared image collection.
        assertTrue(DataManager.getInstance().getmImageCollection().isEmpty());
    }

    @Test
    public void guestSubmitKeepsTheImagesAndRegisteringUploadsThem() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        capture(scan, 40);
        // Uses a real tap rather than performClick, so add more acts only if it is clickable at
        // that moment.
        tap(scan.findViewById(R.id.addMore_btnLL));
        capture(scan, 50);
        scan.findViewById(R.id.submit_TxtBtn).performClick();
        // As a guest, submit opens Register with value "scan" and keeps both images (widths 40 and
        // 50) in the collection.
        Intent toRegister = assertOpened(scan, Register.class);
        assertEquals("scan", toRegister.getStringExtra("value"));
        assertEquals(2, DataManager.getInstance().getmImageCollection().size());

        // Register is built from the intent that ScanActivity sent, so it receives the "scan"
        // value and uploads the kept images after sign-up.
        Register register = Robolectric.buildActivity(Register.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.email_Edit)).setText("scanner@example.com");
        ((EditText) register.findViewById(R.id.password_edit)).setText("secret12");
        register.findViewById(R.id.genderRegMale).performClick();
        register.findViewById(R.id.reg_btn).performClick();
        waitOpened(register, ReceiptUploadSuccessfullActivity.class);
        JsonObject receipts = api("GET", "receipts/", prefs.getUserToken(), null);
        // The new account's only receipt carries both images, and afterwards isHavImage reports
        // none left.
        assertEquals(1, receipts.get("count").getAsInt());
        assertEquals(2, receipts.getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonArray("images").size());
        assertFalse(DataManager.getInstance().isHavImage());
    }

    @Test
    public void successScreenOpensAllReceiptsOrHome() {
        ReceiptUploadSuccessfullActivity success = Robolectric.buildActivity(ReceiptUploadSuccessfullActivity.class).setup().get();
        // View all receipts opens the list with value "success" and finishes the success screen.
        success.findViewById(R.id.view_all_receipt_btn).performClick();
        assertEquals("success", assertOpened(success, ViewAllReceiptActivity.class).getStringExtra("value"));
        assertTrue(success.isFinishing());
        // Both cross and back lead home. Each gets a fresh screen, because the first one is
        // already finishing.
        for (int exit : new int[]{R.id.cross, R.id.back}) {
            ReceiptUploadSuccessfullActivity again = Robolectric.buildActivity(ReceiptUploadSuccessfullActivity.class).setup().get();
            again.findViewById(exit).performClick();
            assertOpened(again, HomeActivity.class);
            assertTrue(again.isFinishing());
        }
    }

    @Test
    public void thumbnailsSelectRetakeAndDeleteActOnTheSelectedImage() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Three captures of widths 10, 20 and 30 fill the strip, and the newest one, at position
        // 2, is selected.
        capture(scan, 10);
        tap(scan.findViewById(R.id.addMore_btnLL));
        capture(scan, 20);
        tap(scan.findViewById(R.id.addMore_btnLL));
        capture(scan, 30);
        RecyclerView strip = scan.findViewById(R.id.recyclerMoreImage);
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(2, selectedThumb(strip));

        // Tapping the first thumbnail selects it. Glide loads its preview asynchronously, hence
        // the wait until the shown shape matches width 10.
        thumb(strip, 0).findViewById(R.id.bill_more_image).performClick();
        waitUntil(() -> previewShows(scan, 10));
        assertEquals(0, selectedThumb(strip));
        // Retake returns to the camera, and the next capture replaces the selected image in place:
        // [10, 20, 30] becomes [40, 20, 30].
        scan.findViewById(R.id.retack_TxtBtn).performClick();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.camViewRL).getVisibility());
        capture(scan, 40);
        assertEquals(List.of(40, 20, 30), widths());

        // Selecting the middle image (20) and deleting it gives [40, 30], and the preview moves to
        // the image of width 30.
        thumb(strip, 1).findViewById(R.id.bill_more_image).performClick();
        waitUntil(() -> true);
        View delete = scan.findViewById(R.id.delete_btn);
        delete.performClick();
        waitUntil(() -> previewShows(scan, 30));
        assertEquals(List.of(40, 30), widths());
        assertEquals(View.VISIBLE, delete.getVisibility());
        // A second delete removes 30 and leaves [40]. With one image left, the delete button turns
        // INVISIBLE and the strip is GONE.
        delete.performClick();
        waitUntil(() -> true);
        assertEquals(List.of(40), widths());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void addMoreStopsAtThreeImagesAndFlashToggles() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ImageView flash = scan.findViewById(R.id.flash_btn);
        // The first click shows flash_on and the second shows flash again. After a third click and
        // a capture, the icon shows flash.
        flash.performClick();
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        capture(scan, 10);
        assertEquals(R.drawable.flash, shadowOf(flash.getDrawable()).getCreatedFromResId());

        View addMore = scan.findViewById(R.id.addMore_btnLL);
        tap(addMore);
        capture(scan, 20);
        tap(addMore);
        capture(scan, 30);
        // At three images, add more keeps the preview rather than reopening the camera. After one
        // image is deleted, the same tap returns to the camera and hides the preview.
        tap(addMore);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.PreviewRL).getVisibility());
        assertEquals(3, DataManager.getInstance().getmImageCollection().size());
        scan.findViewById(R.id.delete_btn).performClick();
        tap(addMore);
        assertEquals(View.GONE, scan.findViewById(R.id.PreviewRL).getVisibility());
    }

    @Test
    public void aServerErrorOnUploadIsShown() throws Exception {
        String token = signInDemo();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        capture(scan, 10);
        // Overwrites the kept file with text bytes, so the server rejects the upload.
        try (FileOutputStream out = new FileOutputStream(DataManager.getInstance().getmImageCollection().get(0))) {
            out.write("not a picture".getBytes());
        }
        scan.findViewById(R.id.submit_TxtBtn).performClick();
        // The rejection reaches the user as a toast carrying the server's "not an image" text. No
        // screen opens, and the count stays at 12.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not an image"));
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertEquals(12, api("GET", "receipts/", token, null).get("count").getAsInt());
    }

    /** Hands the camera's listener a JPEG of the given width, as the camera would. */
    private static void capture(ScanActivity scan, int width) {
        scan.findViewById(R.id.capture_img).performClick();
        // The height is fixed at 30 for every picture, so only the width tells images apart. JPEG
        // quality 90 keeps the file small.
        Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CameraViewTestHooks.deliverPicture(scan.findViewById(R.id.camera), jpeg.toByteArray(), width, 30);
        // An always-true condition is used throughout as one pass that lets the activity handle
        // the posted picture before the test goes on.
        waitUntil(() -> true);
    }

    /** A finger's tap: a view that is not clickable ignores it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up go to (1,1) inside the view, 10 ms apart, so the view's own touch handling
        // decides whether this counts as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        waitUntil(() -> true);
    }

    /** Whether the preview shows the image of that width (Glide may scale it, keeping its shape). */
    private static boolean previewShows(ScanActivity scan, int width) {
        Drawable shown = ((ImageView) scan.findViewById(R.id.previewImage)).getDrawable();
        // Compares aspect ratios by cross-multiplying with the fixed height 30, allowing less than
        // one pixel of width. A 20x15 preview of a 40-wide picture gives 20*30 - 40*15 = 0 < 15,
        // which matches. The same preview against width 10 gives 600 - 150 = 450, which does not.
        return Math.abs(shown.getIntrinsicWidth() * 30 - width * shown.getIntrinsicHeight()) < shown.getIntrinsicHeight();
    }

    private static View thumb(RecyclerView strip, int position) {
        // Forces a 1000x200 layout so every position has a bound view holder.
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 200);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the one highlighted position, or -1 if none. It fails if two rows are highlighted at
     * once.
     */
    private static int selectedThumb(RecyclerView strip) {
        int selected = -1;
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            if (thumb(strip, i).findViewById(R.id.viewItemSelected_service).getVisibility() == View.VISIBLE) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    /** The widths of the images kept for upload, in order. */
    private static List<Integer> widths() {
        List<Integer> widths = new ArrayList<>();
        // Decodes each kept file in collection order, so the list shows both which images are kept
        // and their order.
        for (File file : DataManager.getInstance().getmImageCollection()) {
            widths.add(BitmapFactory.decodeFile(file.getPath()).getWidth());
        }
        return widths;
    }
}
