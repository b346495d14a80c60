/*
 * Drives the gold-bar screen, the paged all-receipts screen and the receipt detail screen under
 * Robolectric against the local server the base class exposes as server. The tests check what each
 * list row shows and which screen each tap starts. Most tests sign in first so the activities send
 * their requests with a stored token. openGoldBars also copies the user's balance into DataManager
 * before the screen is built. Rows are read only after waitForList sees an adapter and row()
 * forces a full layout, so every assertion about a row works on views RecyclerView has actually
 * bound.
 */
package com.weldalia;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldalia.Adapter.ViewAllReceiptsAdapter;
import com.weldalia.activity.DollerActivity;
import com.weldalia.activity.HomeActivity;
import com.weldalia.activity.ReceiptDetailActivity;
import com.weldalia.activity.RedeemActivity;
import com.weldalia.activity.ViewAllReceiptActivity;
import com.weldalia.model.ReceiptListModel;
import com.weldalia.utils.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gold bars with the merged list, all receipts paged, one receipt's detail. */
@RunWith(RobolectricTestRunner.class)
public class GoldBarsAndReceiptsTest extends AppTestBase {

    /** Signed in, balance stored as Home stores it from users/, gold bars opened as Home opens it. */
    private DollerActivity openGoldBars() throws Exception {
        // The token returned here is the one the users/ request below is sent with.
        String token = signInDemo();
        JsonObject user = api("GET", "users/", token, null).getAsJsonArray("results").get(0).getAsJsonObject();
        // The balance goes into DataManager before the activity is built, as the Home flow does,
        // so the screen starts with the first user's goldBars already stored as a string.
        DataManager.getInstance().setGoldCoin(user.get("goldBars").getAsString());
        return waitForList(Robolectric.buildActivity(DollerActivity.class).setup().get(), R.id.receipt_recycler);
    }

    /**
     * Blocks until the list with the given id has an adapter, the sign that the activity has built
     * its list. It returns the same activity so the call can wrap setup().get().
     */
    private static <A extends MainActivity> A waitForList(A activity, int id) {
        RecyclerView list = activity.findViewById(id);
        waitUntil(() -> list.getAdapter() != null);
        return activity;
    }

    /** Lays the whole list out on a tall screen and returns row i as drawn. */
    private static View row(RecyclerView list, int i) {
        // Exact specs of 1080 by 20000 pixels make the list tall enough to lay out every row these
        // tests read. A position without a laid-out holder would make
        // findViewHolderForAdapterPosition return null, and the line below would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Looks up the receipt with this id through the receipts/ filter and returns the image field
     * of its first image, the value a detail intent is expected to carry.
     */
    private String imageOf(int receipt) throws Exception {
        return api("GET", "receipts/?id=" + receipt, prefs.getUserToken(), null).getAsJsonArray("results").get(0)
                .getAsJsonObject().getAsJsonArray("images").get(0).getAsJsonObject().get("image").getAsString();
    }

    @Test
    public void goldBarsFromHomeShowsBalanceAndOpensDetailRedeemAndViewAll() throws Exception {
        signInDemo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The gold-bar tap is made only after Home has stored a non-empty balance in DataManager.
        waitUntil(() -> !DataManager.getInstance().getGoldCoin().isEmpty());
        home.findViewById(R.id.home_gold_bars).performClick();
        Intent open = assertOpened(home, DollerActivity.class);
        DollerActivity gold = waitForList(Robolectric.buildActivity(DollerActivity.class, open).setup().get(), R.id.receipt_recycler);
        // The balance label ends in a space, so the expected text is the count followed by one
        // blank.
        assertEquals("150 ", ((TextView) gold.findViewById(R.id.goldbar_count)).getText().toString());
        RecyclerView list = gold.findViewById(R.id.receipt_recycler);
        // Thirteen rows: the account's receipts with its referral rows merged among them, in the
        // order the ordering test below spells out.
        assertEquals(13, list.getAdapter().getItemCount());
        View starbucks = row(list, 1);
        assertEquals("Starbucks", text(starbucks, R.id.itemName));
        assertEquals("Flagged", text(starbucks, R.id.receipt_status_text));
        assertEquals("18.00", text(starbucks, R.id.priceReceipt));
        assertEquals("US Dollar", text(starbucks, R.id.currencyType));

        // Tapping a receipt row passes its name, its first image URL and a source tag that the
        // detail's back button uses later.
        starbucks.performClick();
        Intent detail = assertOpened(gold, ReceiptDetailActivity.class);
        assertEquals("Starbucks", detail.getStringExtra("receiptName"));
        assertEquals(imageOf(11), detail.getStringExtra("receiptImage"));
        assertEquals("Dollar", detail.getStringExtra("find"));

        gold.findViewById(R.id.redeem_btn).performClick();
        assertOpened(gold, RedeemActivity.class);
        gold.findViewById(R.id.view_all_receipt_btn).performClick();
        // View all is told through the value extra that it came from the gold-bar screen.
        assertEquals("doller", assertOpened(gold, ViewAllReceiptActivity.class).getStringExtra("value"));
    }

    @Test
    public void viewAllShowsFirstPageWithReferralsThenLoadsPageTwo() throws Exception {
        signInDemo();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewAllReceiptActivity.class).putExtra("value", "doller");
        // Opened with the same extra the gold-bar screen sends, so the back button returns there.
        ViewAllReceiptActivity all = waitForList(Robolectric.buildActivity(ViewAllReceiptActivity.class, open).setup().get(), R.id.all_receipts_rv);
        RecyclerView list = all.findViewById(R.id.all_receipts_rv);
        // Rows 0 to 12 are the first page, with referral rows merged in as on the gold-bar screen.
        assertEquals("Referral", text(row(list, 11), R.id.itemName));
        assertEquals("Carrefour", text(row(list, 12), R.id.itemName));
        // Page two arrives with no further action from the test. The wait ends once its rows take
        // the count to 15 or more.
        waitUntil(() -> list.getAdapter().getItemCount() >= 15);
        assertEquals("The Sultan Center", text(row(list, 13), R.id.itemName));
        View lulu = row(list, 14);
        assertEquals("Lulu Hypermarket", text(lulu, R.id.itemName));
        // Dates are shown as day/month/year.
        assertEquals("09/01/2026", text(lulu, R.id.receiptDateTxt));
        // The always-true condition makes this a single pass through waitUntil, so whatever that
        // pass lets finish happens before the count is checked for an extra loading row.
        waitUntil(() -> true);
        assertEquals("page 2 is the last: no loading row after it", 15, list.getAdapter().getItemCount());

        lulu.performClick();
        Intent detail = assertOpened(all, ReceiptDetailActivity.class);
        assertEquals("Lulu Hypermarket", detail.getStringExtra("receiptName"));
        // This source tag differs from the one the gold-bar screen sets, and the tag decides where
        // the detail's back button goes.
        assertEquals("ViewAll", detail.getStringExtra("find"));
        all.findViewById(R.id.back).performClick();
        assertOpened(all, DollerActivity.class);
    }

    @Test
    public void viewAllWithoutTheServerStillBuildsItsList() throws Exception {
        signInDemo();
        // With the server stopped, every request fails. The list must still get an adapter, with
        // no rows.
        server.stop();
        ViewAllReceiptActivity all = waitForList(Robolectric.buildActivity(ViewAllReceiptActivity.class).setup().get(), R.id.all_receipts_rv);
        assertEquals(0, ((RecyclerView) all.findViewById(R.id.all_receipts_rv)).getAdapter().getItemCount());
    }

    @Test
    public void receiptDetailShowsNameAndImageAndGoesBackWhereItCameFrom() throws Exception {
        signInDemo();
        // Each pair is a source tag and the class the back button must start for that tag.
        String[][] cases = {{"ViewAll", ViewAllReceiptActivity.class.getName()}, {"Dollar", DollerActivity.class.getName()}};
        for (String[] c : cases) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ReceiptDetailActivity.class)
                    .putExtra("receiptName", "Carrefour").putExtra("receiptImage", imageOf(3)).putExtra("find", c[0]);
            ReceiptDetailActivity detail = Robolectric.buildActivity(ReceiptDetailActivity.class, open).setup().get();
            assertEquals("Carrefour", ((TextView) detail.findViewById(R.id.receipt_name_header)).getText().toString());
            ImageView image = detail.findViewById(R.id.receiptDetailImage);
            // The image arrives after setup, so the test waits for a drawable instead of checking
            // it at once.
            waitUntil(() -> image.getDrawable() != null);
            detail.findViewById(R.id.back_a).performClick();
            // Compares the class name of the started intent directly, since the expected screen
            // differs per case.
            assertEquals(c[1], shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tappingAReceiptWithoutImagesOpensItsDetailWithNoImage() {
        // No sign-in is needed: the adapter is fed one hand-built receipt instead of server data.
        ViewAllReceiptActivity all = Robolectric.buildActivity(ViewAllReceiptActivity.class).setup().get();
        // Gson sets images to null, the case of a receipt that has no picture at all.
        ReceiptListModel.Result receipt = new Gson().fromJson("{\"status\": \"pending\", \"storeEn\": \"Panda\","
                + " \"createdOn\": \"2026-03-04T10:00:00Z\", \"images\": null}", ReceiptListModel.Result.class);
        RecyclerView.Adapter adapter = new ViewAllReceiptsAdapter(all, new ArrayList<>(List.of(receipt)), "Act");
        // Creating and binding the holder by hand skips layout. View type 0 and a throwaway
        // FrameLayout parent are all this adapter needs here.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(all), 0);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.receipt_main_RL).performClick();
        Intent detail = assertOpened(all, ReceiptDetailActivity.class);
        assertEquals("Panda", detail.getStringExtra("receiptName"));
        // With no image, the receiptImage extra is absent, so getStringExtra yields null.
        assertNull(detail.getStringExtra("receiptImage"));
    }

    @Test
    public void referralsSitBetweenTheReceiptsTheyAreDatedBetweenNewestFirst() throws Exception {
        DollerActivity gold = openGoldBars();
        RecyclerView list = gold.findViewById(R.id.receipt_recycler);
        // Expected names from top to bottom. Empty strings are rows whose name view is blank, and
        // Referral marks the merged referral rows at 3, 6 and 11.
        String[] names = {"", "Starbucks", "Spinneys", "Referral", "Cozmo", "", "Referral", "Extra", "Al Meera",
                "Panda", "Starbucks", "Referral", "Carrefour"};
        // Dates are in day/month/year and fall strictly from each row to the next. That ordering
        // is what places each referral between the receipts dated on either side of it.
        String[] dates = {"01/12/2026", "01/11/2026", "10/09/2026", "15/08/2026", "30/07/2026", "18/06/2026",
                "20/05/2026", "06/05/2026", "11/04/2026", "23/03/2026", "04/03/2026", "20/02/2026", "15/02/2026"};
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals("row " + i, names[i], text(row(list, i), R.id.itemName));
            assertEquals("row " + i, dates[i], text(row(list, i), R.id.receiptDateTxt));
        }
        row(list, 3).performClick();
        // getNextStartedActivity is null when no intent was started, which shows that a referral
        // row opens no detail.
        assertNull("a referral row opens nothing", shadowOf(gold).getNextStartedActivity());
    }

    @Test
    public void rowsShowStatusBackgroundGoldAndPriceByRule() throws Exception {
        DollerActivity gold = openGoldBars();
        RecyclerView list = gold.findViewById(R.id.receipt_recycler);
        // row, label, background, gold shown ("" = hidden), price shown ("" = hidden)
        Object[][] rows = {
                {0, "Pending", R.drawable.pending_background, "", ""},
                {2, "Approved", R.drawable.valid_background, "22", "420.00 Egyptian Pound"},
                {3, "Approved", R.drawable.valid_background, "5", ""},
                {4, "Rejected", R.drawable.cancelled_background, "", "35.00 Jordanian Dinar"},
                {8, "Flagged", R.drawable.flaged_background, "", ""},
                {10, "Cancelled", R.drawable.cancelled_background, "", "2.10 Bahraini Dinar"},
        };
        for (Object[] r : rows) {
            View row = row(list, (Integer) r[0]);
            TextView status = row.findViewById(R.id.receipt_status_text);
            assertEquals(r[1], status.getText().toString());
            // Drawables inflated from the same resource share one ConstantState, so identical
            // states show that the status background came from the expected drawable.
            assertSame("row " + r[0], gold.getDrawable((Integer) r[2]).getConstantState(), status.getBackground().getConstantState());
            // In this table, gold is shown only on the Approved rows (2 and 3) and price only on
            // rows 2, 4 and 10. A hidden block is compared as an empty string, so one column
            // covers both cases.
            boolean goldShown = row.findViewById(R.id.gold_layout).getVisibility() == View.VISIBLE;
            assertEquals("row " + r[0], r[3], goldShown ? text(row, R.id.goldCountForReceipt) : "");
            boolean priceShown = row.findViewById(R.id.price_layout).getVisibility() == View.VISIBLE;
            assertEquals("row " + r[0], r[4], priceShown ? text(row, R.id.priceReceipt) + " " + text(row, R.id.currencyType) : "");
        }
    }

    @Test
    public void aUserWithAReferralAndNoReceiptsSeesThatRow() throws Exception {
        // The first account registers with no referral code and its token is kept. The second uses
        // the first account's referralCode, which gives the first account a referral without any
        // receipt.
        String token = register("friend@example.com", "");
        register("invited@example.com", api("GET", "users/", token, null).getAsJsonArray("results").get(0)
                .getAsJsonObject().get("referralCode").getAsString());
        // Sign-in is done by writing the token and the flag into prefs directly, the state the
        // screen reads.
        prefs.setUserToken(token);
        prefs.setSign_In(true);
        DollerActivity gold = waitForList(Robolectric.buildActivity(DollerActivity.class).setup().get(), R.id.receipt_recycler);
        RecyclerView list = gold.findViewById(R.id.receipt_recycler);
        // Exactly one row: the referral, with no receipt rows around it.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Referral", text(row(list, 0), R.id.itemName));
    }

    private String register(String email, String referralCode) throws Exception {
        // The key field of the registration reply is the token later requests send. Every account
        // made here shares the same password, birth date and gender.
        return api("POST", "auth/registration/", null, new FormBody.Builder().add("email", email).add("password", "secret12")
                .add("dateOfBirth", "1990-01-01").add("gender", "M").add("referralCode", referralCode).build()).get("key").getAsString();
    }

    @Test
    public void arabicRowsShowArabicStoreNamesAndLabels() throws Exception {
        // The language is stored before the screen opens, so its rows are built in Arabic.
        prefs.setLeng("ar");
        DollerActivity gold = openGoldBars();
        RecyclerView list = gold.findViewById(R.id.receipt_recycler);
        View starbucks = row(list, 1);
        // The expected store name is written as Unicode escapes in Arabic script. It takes the
        // place of the English name the same row shows otherwise.
        assertEquals("\u0633\u062a\u0627\u0631\u0628\u0643\u0633", text(starbucks, R.id.itemName));
        assertEquals(gold.getString(R.string.flaggad), text(starbucks, R.id.receipt_status_text));
        assertEquals(gold.getString(R.string.referral), text(row(list, 3), R.id.itemName));
        // Checks that the string resource really contains Arabic letters, so the previous
        // assertion cannot pass on a default-language fallback.
        assertTrue(gold.getString(R.string.referral).matches(".*\\p{InArabic}.*"));
        starbucks.performClick();
        // The detail receives the same localized name the row displays.
        assertEquals("\u0633\u062a\u0627\u0631\u0628\u0643\u0633", assertOpened(gold, ReceiptDetailActivity.class).getStringExtra("receiptName"));
    }
}
