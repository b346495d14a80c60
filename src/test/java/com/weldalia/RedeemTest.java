/*
 * Exercises the redemption flow under Robolectric: the Redeem screen's issuers, history and
 * balance, an issuer's gift cards, and the confirm screen that posts a request. Tests set up
 * server state through redeem and goldBars, which call the API directly. They open the inner
 * screens with the intent extras the app's adapters send, as openIssuer and openConfirm reproduce
 * them. The fixed screen-size qualifier matters because texts() and getChildAt see only rows laid
 * out on that screen.
 */
package com.weldalia;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldalia.Adapter.ReceiptsAdapter;
import com.weldalia.activity.ConfirmActivity;
import com.weldalia.activity.GoldBarDetailActivity;
import com.weldalia.activity.RedeemActivity;
import com.weldalia.model.IssuerListModel;
import com.weldalia.model.ReceiptHistoryModel;
import com.weldalia.utils.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Redeem screen, gift cards of an issuer, confirming a redemption. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RedeemTest extends AppTestBase {

    @Test
    public void redeemListsIssuersHistoryAndRefreshedBalanceAndOpensAnIssuer() throws Exception {
        String token = signInDemo();
        // Redeeming gift card type 3 first leaves the account with 100 bars and one history entry
        // for the screen to show.
        JsonObject made = redeem(token, 3);
        // A stale balance of 150 is stored so the test can see the screen replace it with the
        // server's 100.
        DataManager.getInstance().setGoldCoin("150");
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        RecyclerView issuers = redeem.findViewById(R.id.issuerRV);
        RecyclerView history = redeem.findViewById(R.id.my_redemption_historyRV);
        TextView balance = redeem.findViewById(R.id.redeem_gold_coin);
        // Issuers, history and the refreshed balance label arrive separately, so all three are
        // awaited together. The label ends with a space.
        waitUntil(() -> texts(issuers, R.id.IssuerName).size() == 3 && texts(history, R.id.amazon).size() == 1
                && balance.getText().toString().equals("100 "));
        assertEquals(List.of("Amazon", "Carrefour", "Noon"), texts(issuers, R.id.IssuerName));
        assertEquals("100", DataManager.getInstance().getGoldCoin());
        // requestedOn begins with year-month-day. Split on dashes, it gives year, month and day,
        // and the row must show them reversed as day/month/year.
        String[] day = made.get("requestedOn").getAsString().substring(0, 10).split("-");
        assertEquals(List.of("Carrefour"), texts(history, R.id.amazon));
        assertEquals(List.of("50"), texts(history, R.id.priceTxt));
        assertEquals(List.of("UAE Dirham"), texts(history, R.id.currencySymbol));
        assertEquals(List.of(day[2] + "/" + day[1] + "/" + day[0]), texts(history, R.id.receiptdate));

        // The third issuer's row starts GoldBarDetailActivity with that issuer's card types as a
        // serializable list under data.
        issuers.getChildAt(2).performClick();
        Intent intent = assertOpened(redeem, GoldBarDetailActivity.class);
        List<IssuerListModel.GiftCardType> types = (List<IssuerListModel.GiftCardType>) intent.getSerializableExtra("data");
        assertEquals(2, types.size());
        assertEquals("Noon", types.get(0).getIssuerEn());
        // Its second card needs 300 bars, twice the 150 balance, which makes it the dimmed card in
        // the test below.
        assertEquals(Integer.valueOf(300), types.get(1).getGbNeeded());
    }

    @Test
    public void anAffordableCardOpensConfirmWithItsFiguresAndBackFinishes() throws Exception {
        signInDemo();
        // With 150 bars, the second card at 120 bars is affordable.
        DataManager.getInstance().setGoldCoin("150");
        GoldBarDetailActivity detail = openIssuer(1);
        RecyclerView cards = detail.findViewById(R.id.gift_cards_rv);
        assertEquals(List.of("Carrefour", "Carrefour", "Carrefour"), texts(cards, R.id.refername));
        assertEquals(List.of("50", "10.00", "100"), texts(cards, R.id.priceText));
        assertEquals(List.of("UAE Dirham", "Kuwaiti Dinar", "Saudi Riyal"), texts(cards, R.id.Doller));
        assertEquals(List.of("50", "120", "400"), texts(cards, R.id.gold_value_Text));

        // The extras are g for the bars needed, c for the currency code, p for the amount as
        // listed, and giftTyp for the card type's full API URL.
        cards.getChildAt(1).performClick();
        Intent confirm = assertOpened(detail, ConfirmActivity.class);
        assertEquals("120", confirm.getStringExtra("g"));
        assertEquals("KWD", confirm.getStringExtra("c"));
        assertEquals("10.00", confirm.getStringExtra("p"));
        assertEquals(server.baseUrl() + "giftCardTypes/4/", confirm.getStringExtra("giftTyp"));

        // Back finishes the screen without starting another.
        detail.findViewById(R.id.back_arrow).performClick();
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void confirmingSendsTheRequestTakesTheBarsAndOpensRedeem() throws Exception {
        String token = signInDemo();
        // Type 1 costs 100 bars, so starting from 150 the account must end at 50.
        ConfirmActivity confirm = openConfirm("100", "USD", "25", 1);
        assertEquals("Would you like to redeem US Dollar 25 gift card for 100 gold bars",
                ((TextView) confirm.findViewById(R.id.confirm_text)).getText().toString());
        confirm.findViewById(R.id.yes_redeem_btn).performClick();
        // The request completes after the click returns. Success opens Redeem and finishes the
        // confirm screen.
        waitOpened(confirm, RedeemActivity.class);
        assertTrue(confirm.isFinishing());
        assertEquals(50, goldBars(token));
        JsonObject history = api("GET", "giftCardRedemptionRequests/?page=1", token, null);
        assertEquals(1, history.get("count").getAsInt());
        // The one recorded request is for gift card type 1.
        assertEquals(1, history.getAsJsonArray("results").get(0).getAsJsonObject()
                .getAsJsonObject("giftCardType").get("id").getAsInt());
    }

    @Test
    public void cardsAboveTheBalanceAreDimmedAndOpenNothingWhileTheExactPriceIsAllowed() throws Exception {
        signInDemo();
        DataManager.getInstance().setGoldCoin("150");
        GoldBarDetailActivity detail = openIssuer(2);
        RecyclerView cards = detail.findViewById(R.id.gift_cards_rv);
        // With 150 bars, the first card (exactly 150) stays at full opacity. The second (300) is
        // drawn at half opacity and ignores taps.
        View exact = cards.getChildAt(0);
        View dear = cards.getChildAt(1);
        assertEquals(1f, exact.getAlpha(), 0f);
        assertEquals(0.5f, dear.getAlpha(), 0f);
        dear.performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        exact.performClick();
        assertEquals("150", assertOpened(detail, ConfirmActivity.class).getStringExtra("g"));
    }

    @Test
    public void theServersRefusalIsShownAndYesCanBeTappedAgain() throws Exception {
        String token = signInDemo();
        // Type 6 costs the whole 150 balance, so this direct request leaves 0 and the confirm
        // below must be refused.
        redeem(token, 6);
        ConfirmActivity confirm = openConfirm("150", "OMR", "5", 6);
        View yes = confirm.findViewById(R.id.yes_redeem_btn);
        yes.performClick();
        // The button is disabled while the request is pending and enabled again once the refusal
        // arrives.
        assertFalse(yes.isEnabled());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Not enough gold bars.", ShadowToast.getTextOfLatestToast());
        assertTrue(yes.isEnabled());
        assertFalse(confirm.isFinishing());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals(0, goldBars(token));
        // Still one request: the refused one was not recorded.
        assertEquals(1, api("GET", "giftCardRedemptionRequests/", token, null).get("count").getAsInt());
    }

    @Test
    public void arabicShowsArabicIssuerNamesCurrenciesAndMessage() throws Exception {
        String token = signInDemo();
        // The language is set after sign-in but before any screen is built.
        prefs.setLeng("ar");
        redeem(token, 1);
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        RecyclerView issuers = redeem.findViewById(R.id.issuerRV);
        RecyclerView history = redeem.findViewById(R.id.my_redemption_historyRV);
        waitUntil(() -> texts(issuers, R.id.IssuerName).size() == 3 && texts(history, R.id.amazon).size() == 1);
        // Issuer names, the history entry and the currency name all come out in their Arabic form.
        assertEquals(List.of("أمازون", "كارفور", "نون"), texts(issuers, R.id.IssuerName));
        assertEquals(List.of("أمازون"), texts(history, R.id.amazon));
        assertEquals(List.of("دولار أمريكي"), texts(history, R.id.currencySymbol));

        ConfirmActivity confirm = openConfirm("150", "OMR", "5", 6);
        // The confirm sentence is built from the localized currency name, the amount and the bar
        // count.
        assertEquals("هل تود استبدال ريال عماني 5 بطاقة هدية مقابل 150 سبائك ذهبية",
                ((TextView) confirm.findViewById(R.id.confirm_text)).getText().toString());
    }

    @Test
    public void wholeAmountsAndHistoryWithoutAnEditDateShowInsteadOfCrashing() throws Exception {
        // No sign-in is needed: both screens here are fed hand-built data.
        DataManager.getInstance().setGoldCoin("150");
        Gson gson = new Gson();
        // A single card whose amount is a whole number given as a string without decimals.
        ArrayList<IssuerListModel.GiftCardType> types = new ArrayList<>(List.of(gson.fromJson(
                "{\"issuerEn\": \"Noon\", \"amount\": \"25\", \"amountCurrency\": \"USD\", \"gbNeeded\": 100}",
                IssuerListModel.GiftCardType.class)));
        GoldBarDetailActivity detail = Robolectric.buildActivity(GoldBarDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoldBarDetailActivity.class).putExtra("data", types)).setup().get();
        RecyclerView cards = detail.findViewById(R.id.gift_cards_rv);
        // The whole amount is shown as sent and passed on unchanged in the p extra.
        assertEquals(List.of("25"), texts(cards, R.id.priceText));
        cards.getChildAt(0).performClick();
        assertEquals("25", assertOpened(detail, ConfirmActivity.class).getStringExtra("p"));

        // A history row as the server may send it: a whole amount, no last-edited date.
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        ReceiptHistoryModel.Result row = gson.fromJson("{\"giftCardType\": {\"issuerEn\": \"Noon\"}, \"amount\": \"25\","
                + " \"amountCurrency\": \"USD\", \"requestedOn\": \"2026-03-04T10:00:00Z\", \"lastEditedOn\": null}", ReceiptHistoryModel.Result.class);
        // One history row is bound by hand, with no list or layout involved.
        RecyclerView.Adapter adapter = new ReceiptsAdapter(redeem, new ArrayList<>(List.of(row)), 2, redeem);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(redeem), 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("25", ((TextView) holder.itemView.findViewById(R.id.priceTxt)).getText().toString());
        // The row shows the date of requestedOn as day/month/year, and binding must not fail on
        // the null lastEditedOn.
        assertEquals("04/03/2026", ((TextView) holder.itemView.findViewById(R.id.receiptdate)).getText().toString());
    }

    /**
     * Posts a redemption request for the given card type, named by its full API URL under the
     * server's base URL. It returns the server's JSON reply, whose requestedOn field the history
     * check uses.
     */
    private JsonObject redeem(String token, int type) throws Exception {
        return api("POST", "giftCardRedemptionRequests/", token, new FormBody.Builder()
                .add("giftCardType", server.baseUrl() + "giftCardTypes/" + type + "/").build());
    }

    /**
     * Reads the current balance of the first user listed for this token.
     */
    private int goldBars(String token) throws Exception {
        return api("GET", "users/", token, null).getAsJsonArray("results").get(0).getAsJsonObject().get("goldBars").getAsInt();
    }

    /** GoldBarDetailActivity as IssuerListAdapter opens it: the issuer's types under "data". */
    private GoldBarDetailActivity openIssuer(int index) throws Exception {
        // Parses the issuers reply with Gson into the app's own model, so the extra carries the
        // same card-type list class the screen reads.
        IssuerListModel issuers = new Gson().fromJson(api("GET", "giftCardIssuers/", prefs.getUserToken(), null), IssuerListModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoldBarDetailActivity.class)
                .putExtra("data", issuers.getResults().get(index).getGiftCardTypes());
        return Robolectric.buildActivity(GoldBarDetailActivity.class, intent).setup().get();
    }

    /** ConfirmActivity with the extras GoldBarDetailRecyclerAdapter sets. */
    private ConfirmActivity openConfirm(String gold, String currency, String price, int type) {
        // The keys are g for gold, c for currency code, p for price and giftTyp for the card type
        // URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmActivity.class).putExtra("g", gold)
                .putExtra("c", currency).putExtra("p", price)
                .putExtra("giftTyp", server.baseUrl() + "giftCardTypes/" + type + "/");
        return Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
    }

    /** The texts of one view in each laid-out row of a list. */
    private static List<String> texts(RecyclerView list, int id) {
        // Walks the list's current children, not its adapter, so only laid-out rows count.
        // Children without a view of that id are skipped, which lets the waits above watch the
        // count rise as rows appear.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }
}
