/*
 * Walks the first-run and account screens under Robolectric: picking a language, stepping through
 * the welcome slides, Home with and without a signed-in user, registration with its field checks
 * and date spinners, and sign-in. Each test builds fresh activities and clicks their views. It
 * then checks the stored preferences, the DataManager balance or the next started intent. Tests
 * that reach the server wait for a toast or an opened screen, because the reply comes back after
 * the click returns.
 */
package com.weldalia;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.weldalia.activity.DollerActivity;
import com.weldalia.activity.HomeActivity;
import com.weldalia.activity.LoginActivity;
import com.weldalia.activity.Register;
import com.weldalia.activity.ScanActivity;
import com.weldalia.activity.SelectLanguageActivity;
import com.weldalia.activity.SettingActivity;
import com.weldalia.activity.ShareAndEarnActivity;
import com.weldalia.activity.WelcomeActivity;
import com.weldalia.utils.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Language choice, onboarding, home, registration and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingAndAccountTest extends AppTestBase {

    @Test
    public void choosingArabicStoresItAndOpensWelcomeInArabic() {
        SelectLanguageActivity language = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        language.findViewById(R.id.arabic_btn).performClick();
        // The choice is saved as the code ar before Welcome is opened.
        assertEquals("ar", prefs.getLeng());
        assertOpened(language, WelcomeActivity.class);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A Welcome built after the choice lays out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, welcome.getResources().getConfiguration().getLayoutDirection());
        assertEquals(welcome.getString(R.string.next), ((Button) welcome.findViewById(R.id.next_btn)).getText().toString());
        // Guards against the string falling back to the default language, which would let the
        // previous check pass trivially.
        assertTrue(welcome.getString(R.string.next).matches(".*\\p{InArabic}.*"));
    }

    @Test
    public void welcomeStepsThroughTheSlidesToHomeAndBackToLanguage() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Button next = welcome.findViewById(R.id.next_btn);
        // Next then back returns to the first slide, so two more Next taps reach the last slide.
        // There the button reads Start and Skip is gone.
        next.performClick();
        welcome.findViewById(R.id.back).performClick();
        next.performClick();
        next.performClick();
        assertEquals(welcome.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.skip_btn).getVisibility());
        // On the last slide, Next opens Home.
        next.performClick();
        assertOpened(welcome, HomeActivity.class);

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A fresh Welcome on its first slide sends the back key to language choice.
        again.onBackPressed();
        assertOpened(again, SelectLanguageActivity.class);
        // The completed-steps state reads back as it was stored.
        prefs.setCompleteAllStep("true");
        assertTrue(prefs.getCompletedAllStep());
    }

    @Test
    public void homeLoadsTheSignedInAccountAndOpensGoldBars() throws Exception {
        signInDemo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The stored values below are checked only once Home has put a non-empty balance into
        // DataManager.
        waitUntil(() -> !DataManager.getInstance().getGoldCoin().isEmpty());
        // Each value below is one Home copied from the signed-in account: balance, user id, first
        // name, gender code and referral link.
        assertEquals("150", DataManager.getInstance().getGoldCoin());
        assertEquals("1", prefs.getUserDetailId());
        assertEquals("Demo", prefs.getFirstName());
        assertEquals("M", prefs.getGENDER());
        assertEquals("https://receipts.shop.example/r/DEMO150", prefs.getReferralUrl());
        home.findViewById(R.id.home_gold_bars).performClick();
        assertOpened(home, DollerActivity.class);
    }

    @Test
    public void guestsAreSentToRegisterFromAccountEntriesOnly() {
        // Without a signed-in user, each of these entries starts Register instead of its own
        // screen.
        int[] account = {R.id.home_gold_bars, R.id.home_share_earn, R.id.home_settings};
        for (int entry : account) {
            // A fresh Home per entry, so each started intent checked belongs to that one click.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(entry).performClick();
            assertOpened(home, Register.class);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_scan).performClick();
        // Scan stays open to guests.
        assertOpened(home, ScanActivity.class);
    }

    @Test
    public void registeringANewEmailStoresTheTokenAndOpensHome() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // A new address, so the server accepts the registration.
        fillRegister(register, "new.user@example.com", "secret12");
        register.findViewById(R.id.reg_btn).performClick();
        waitOpened(register, HomeActivity.class);
        assertTrue(prefs.getSignIn());
        // The stored token lists exactly one user, the account just created.
        assertEquals(1, api("GET", "users/", prefs.getUserToken(), null).get("count").getAsInt());
    }

    @Test
    public void registerChecksItsFieldsBeforeAnyRequest() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // With empty fields, nothing is started.
        register.findViewById(R.id.reg_btn).performClick();
        assertTrue(shadowOf(register).getNextStartedActivity() == null);

        fillRegister(register, "not-an-email", "secret12");
        register.findViewById(R.id.reg_btn).performClick();
        // Each failing field is reported as an error on its own EditText, compared with the app's
        // string resources.
        assertEquals(register.getString(R.string.email_invalid), ((EditText) register.findViewById(R.id.email_Edit)).getError().toString());

        fillRegister(register, "short@example.com", "abc");
        register.findViewById(R.id.reg_btn).performClick();
        assertEquals(register.getString(R.string.Password_invalid), ((EditText) register.findViewById(R.id.password_edit)).getError().toString());
        // A single pass through waitUntil gives any request the clicks could have queued a chance
        // to finish. The checks after it then show that no screen opened and the token is still
        // empty.
        waitUntil(() -> true);
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("", prefs.getUserToken());
    }

    @Test
    public void registerShowsTheServersErrorForATakenEmail() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // DEMO_EMAIL already has an account, so the server refuses it and its message appears in a
        // toast.
        fillRegister(register, DEMO_EMAIL, "secret12");
        register.findViewById(R.id.reg_btn).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already registered"));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void februaryOfALeapYearHas29Days() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        Spinner year = register.findViewById(R.id.year_spinner);
        Spinner month = register.findViewById(R.id.month_spinner);
        Spinner day = register.findViewById(R.id.day_spinner);
        selectYear(year, "2000");
        // Month index 1 is February, since the month list counts from January at 0.
        month.setSelection(1);
        waitUntil(() -> true);
        // 2000 is a leap year because it is divisible by 400, so February offers 29 days. 2001 is
        // not, which gives 28.
        assertEquals(29, day.getAdapter().getCount());
        selectYear(year, "2001");
        waitUntil(() -> true);
        assertEquals(28, day.getAdapter().getCount());
    }

    @Test
    public void aShorterMonthFallsBackToDay1AndAnotherYearKeepsTheDay() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        Spinner month = register.findViewById(R.id.month_spinner);
        Spinner day = register.findViewById(R.id.day_spinner);
        // Index 30 is day 31.
        day.setSelection(30);
        waitUntil(() -> true);
        // Month index 3 has 30 days, so day 31 no longer fits and the selection drops to day 1.
        month.setSelection(3);
        waitUntil(() -> true);
        assertEquals("1", day.getSelectedItem());
        month.setSelection(2);
        waitUntil(() -> true);
        // Index 19 is day 20.
        day.setSelection(19);
        waitUntil(() -> true);
        ((Spinner) register.findViewById(R.id.year_spinner)).setSelection(1);
        waitUntil(() -> true);
        // Changing only the year keeps a day that still fits, here day 20.
        assertEquals("20", day.getSelectedItem());
    }

    @Test
    public void signingInWithTheDemoPasswordOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(DEMO_EMAIL);
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong-password");
        // A wrong password gets a toast and opens no screen.
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.login_password)).setText(DEMO_PASSWORD);
        // The correct password opens Home and stores the sign-in flag and a non-empty token.
        login.findViewById(R.id.login_btn).performClick();
        waitOpened(login, HomeActivity.class);
        assertTrue(prefs.getSignIn());
        assertTrue(prefs.getUserToken().length() > 0);
    }

    /**
     * Fills in email and password and picks male. The date spinners keep their defaults.
     */
    private static void fillRegister(Register register, String email, String password) {
        ((EditText) register.findViewById(R.id.email_Edit)).setText(email);
        ((EditText) register.findViewById(R.id.password_edit)).setText(password);
        register.findViewById(R.id.genderRegMale).performClick();
    }

    /**
     * Scans the year list for an item equal to value and selects it. With no match, the selection
     * is left as it was.
     */
    private static void selectYear(Spinner year, String value) {
        for (int i = 0; i < year.getAdapter().getCount(); i++) {
            if (year.getAdapter().getItem(i).equals(value)) {
                year.setSelection(i);
            }
        }
    }
}
