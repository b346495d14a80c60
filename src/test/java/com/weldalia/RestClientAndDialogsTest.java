/*
 * Runs the ApiMangerImp REST client against the base class's test server and checks status codes
 * and JSON fields for calls with no token, reads that need a token, and writes. It then checks
 * DataManager's loading and message dialogs, the progress dialog on the login screen in Arabic,
 * and the row count of FaqsRecyclerAdapter. The REST tests get a token from signInDemo and send it
 * as "Token " plus the key. Results are read from Gson JsonObject bodies, and the error bodies of
 * non-2xx answers are checked as text.
 */
package com.weldalia;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.weldalia.Adapter.FaqsRecyclerAdapter;
import com.weldalia.activity.ContactActivity;
import com.weldalia.activity.HomeActivity;
import com.weldalia.activity.LoginActivity;
import com.weldalia.model.BodyObject;
import com.weldalia.model.ReceiptListModel;
import com.weldalia.rest.ApiManger;
import com.weldalia.rest.ApiMangerImp;
import com.weldalia.utils.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The REST client, the dialogs and the FAQ rows. */
@RunWith(RobolectricTestRunner.class)
public class RestClientAndDialogsTest extends AppTestBase {

    /**
     * Each REST test builds its own client from the Robolectric application context, not from an
     * activity.
     */
    private ApiManger client() {
        return new ApiMangerImp(RuntimeEnvironment.getApplication());
    }

    /**
     * Unwraps a list answer that must hold exactly one item: it asserts HTTP 200 and count 1, then
     * returns results[0]. A 4xx answer fails on the code check before body() is read, and body()
     * is null for such answers in Retrofit.
     */
    private static JsonObject only(Response<JsonObject> response) {
        assertEquals(200, response.code());
        assertEquals(1, response.body().get("count").getAsInt());
        return response.body().getAsJsonArray("results").get(0).getAsJsonObject();
    }

    @Test
    public void callsWithoutAuthReachTheirPathsAndFields() throws Exception {
        ApiManger api = client();
        assertEquals(7, api.giftCardTypeList().execute().body().get("count").getAsInt());
        assertEquals(2, api.getGroupsList().execute().body().get("count").getAsInt());
        // The detail calls for group "2" and text block "4" answer with a one-item list, not a
        // bare object, so they go through only().
        assertEquals("reviewers", only(api.getGroupsDetail("2").execute()).get("name").getAsString());
        assertEquals("contact-us", only(api.textBlockDetail("4").execute()).get("slug").getAsString());

        // A malformed email gets 400, and the field name appears in the error body. Retrofit puts
        // non-2xx content in errorBody(), so the test reads that and not body().
        Response<JsonObject> reset = api.userForgotPassword("en", "not-an-email").execute();
        assertEquals(400, reset.code());
        assertTrue(reset.errorBody().string().contains("\"email\""));
        assertEquals(200, api.userForgotPassword("en", DEMO_EMAIL).execute().code());

        // Logout succeeds with no token at all and answers with a "detail" message.
        assertEquals("Successfully logged out.", api.userLogout().execute().body().get("detail").getAsString());
        // receiptDetails and userFullUpdate send no Authorization header
        assertEquals(401, api.receiptDetails("1").execute().code());
        // Only firstName is set. The expected 401 shows that no change was accepted.
        BodyObject body = new BodyObject();
        body.firstName = "Changed";
        assertEquals(401, api.userFullUpdate("1", body).execute().code());
        // With the token, the user list holds the single demo account.
        assertEquals("Demo", only(api.getuserList("Token " + signInDemo()).execute()).get("firstName").getAsString());
    }

    @Test
    public void authorisedReadsSendTheTokenAndTheirQuery() throws Exception {
        // signInDemo returns the bare key, and the "Token " prefix forms the value this client
        // sends for authorisation.
        String auth = "Token " + signInDemo();
        ApiManger api = client();
        JsonObject user = only(api.getuserDetail(auth, "1").execute());
        assertEquals(DEMO_EMAIL, user.get("email").getAsString());
        // Passing null in place of the token gets 401, so the read depends on the token and not
        // only on the path.
        assertEquals(401, api.getuserDetail(null, "1").execute().code());

        assertEquals("Noon", only(api.giftCardIssuerDetails(auth, "3").execute()).get("nameEn").getAsString());
        assertEquals(401, api.giftCardIssuerDetails(null, "3").execute().code());
        JsonObject type = only(api.giftCardTypeDetails(auth, "4").execute());
        assertEquals("KWD", type.get("amountCurrency").getAsString());
        // gbNeeded is the gold-bar price of the card type, here 120.
        assertEquals(120, type.get("gbNeeded").getAsInt());

        // Page 2 holds the last two receipts. Page 3 is past the end and gets 404, not an empty
        // page.
        List<ReceiptListModel.Result> page2 = api.fetchReceiptListPageNumber(auth, "2").execute().body().getResults();
        assertEquals(2, page2.size());
        assertTrue(page2.get(1).getCreatedOn().startsWith("2026-01-08"));
        assertEquals(404, api.fetchReceiptListPageNumber(auth, "3").execute().code());
        assertEquals(401, api.fetchReceiptListPageNumber(null, "1").execute().code());
    }

    @Test
    public void writesSendTheirMethodFieldsAndToken() throws Exception {
        String auth = "Token " + signInDemo();
        ApiManger api = client();
        // The redemption request names the card type by its full URL on the server, built from the
        // base URL, not by its id.
        String cardUrl = server.baseUrl() + "giftCardTypes/3/";
        assertEquals(201, api.giftCardRedemptionRequestCreation(auth, "en", cardUrl).execute().code());
        // Reads the balance through the base class's api helper, which takes the bare key:
        // substring(6) drops the six characters of "Token ". The demo account shows 100 gold bars
        // after this redemption.
        assertEquals(100, api("GET", "users/", auth.substring(6), null)
                .getAsJsonArray("results").get(0).getAsJsonObject().get("goldBars").getAsInt());
        JsonObject request = only(api.giftCardRedemptionRequestDetails(auth, "en", "1").execute());
        assertEquals("AED", request.get("amountCurrency").getAsString());
        // A request id that does not exist answers with count 0 rather than 404.
        assertEquals(0, api.giftCardRedemptionRequestDetails(auth, "en", "2").execute().body().get("count").getAsInt());

        // The arguments are language, old password, new password and its confirmation, then the
        // token. A wrong old password gets 400 naming oldPassword.
        Response<JsonObject> wrong = api.changePassword("en", "not-mine", "newpass1", "newpass1", auth).execute();
        assertEquals(400, wrong.code());
        assertTrue(wrong.errorBody().string().contains("oldPassword"));

        BodyObject body = new BodyObject();
        body.firstName = "Dina";
        // profile is a nested map on BodyObject, and a partial update sends it as a nested object.
        // The answer echoes the saved user.
        body.profile.put("gender", "F");
        JsonObject saved = api.userPartialUpdate(auth, "1", body).execute().body();
        assertEquals("Dina", saved.get("firstName").getAsString());
        assertEquals("F", saved.getAsJsonObject("profile").get("gender").getAsString());
    }

    @Test
    public void loadingAndMessageDialogsShowAndDismiss() {
        // ContactActivity serves only as a live host window for the dialogs.
        Activity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        DataManager manager = DataManager.getInstance();
        manager.showProgressMessage(screen, 0);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertFalse(shadowOf(first).isCancelable());
        assertEquals(screen.getString(R.string.loading), text(first, R.id.textView));
        // A second call while one dialog is showing creates a new dialog and dismisses the first.
        // As a result, one hideProgressMessage call is enough to leave nothing showing.
        manager.showProgressMessage(screen, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse("a second loading message replaces the first", first.isShowing());
        manager.hideProgressMessage();
        assertFalse(second.isShowing());

        // The message dialog cannot be cancelled by touching outside it or pressing back. Only its
        // ok_btn closes it.
        manager.limitExitedDialog(screen, "Not enough gold bars.");
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Not enough gold bars.", text(message, R.id.dialogMsg));
        assertFalse(shadowOf(message).isCancelable());
        message.findViewById(R.id.ok_btn).performClick();
        assertFalse(message.isShowing());
    }

    @Test
    public void screensProgressDialogShowsLoadingInTheStoredLanguageUntilTheAnswer() {
        // The language is stored before LoginActivity is built, so the screen's strings resolve in
        // Arabic from the start.
        prefs.setLeng("ar");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(DEMO_EMAIL);
        ((EditText) login.findViewById(R.id.login_password)).setText(DEMO_PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // myProgressBar is read right after the click, while the sign-in request is still pending.
        Dialog progress = login.myProgressBar;
        assertTrue(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());
        String loading = text(progress, R.id.textView);
        assertEquals(login.getString(R.string.loading), loading);
        // The \p{InArabic} block check proves the string really is Arabic, not an English fallback
        // that would equal the resource just as well.
        assertTrue(loading.matches(".*\\p{InArabic}.*"));
        // Home opens only after the server's answer, and by then the progress dialog has been
        // dismissed.
        waitOpened(login, HomeActivity.class);
        assertFalse(progress.isShowing());
    }

    @Test
    public void faqAdapterShowsElevenRowsOfItsLayout() {
        Activity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // A RecyclerView creates child views only when it is measured and laid out. An exact 480
        // px width with an UNSPECIFIED height lets it lay out every row, not just those that would
        // fit a screen.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(new FaqsRecyclerAdapter(screen));
        list.setLayoutParams(new ViewGroup.LayoutParams(480, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // With an unbounded height, the child count equals the adapter's item count, 11. Every row
        // shows the same faq_row string.
        assertEquals(11, list.getChildCount());
        for (int i = 0; i < 11; i++) {
            assertEquals(screen.getString(R.string.faq_row), ((TextView) list.getChildAt(i)).getText().toString());
        }
    }

    /**
     * Reads the text of a TextView inside a dialog. It throws if the id is not found or the view
     * is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
