/*
 * Drives the settings screen and the screens it opens against the test server. It covers the
 * language spinner and its effect on the stored profile, each entry, the Twitter link and sign-out
 * when the server works, answers 404, or is stopped. It also covers EditProfile loading, saving
 * and validation, ChangePassActivity checks, the text pages' WebView content per language with
 * their back targets, and the share-and-earn link. Server-side effects are verified by reading the
 * user back through the base class's api helper with the token. Two pieces of process-wide state
 * are changed: the default time zone, restored after each test, and the weldalia.baseUrl system
 * property.
 */
package com.weldalia;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weldalia.activity.ChangePassActivity;
import com.weldalia.activity.ContactActivity;
import com.weldalia.activity.EditProfile;
import com.weldalia.activity.FaqsActivity;
import com.weldalia.activity.HomeActivity;
import com.weldalia.activity.LoginActivity;
import com.weldalia.activity.PrivacyPolicyActivity;
import com.weldalia.activity.Register;
import com.weldalia.activity.SettingActivity;
import com.weldalia.activity.ShareAndEarnActivity;
import com.weldalia.activity.TermAndConditionActivity;
import com.weldalia.utils.Validation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, edit profile, change password, text pages, share and earn. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPagesTest extends AppTestBase {
    /**
     * The referral link the demo account is expected to carry. Both the on-screen text and the
     * copied clip must equal it exactly.
     */
    private static final String REFERRAL_URL = "https://receipts.shop.example/r/DEMO150";
    /**
     * Captured when JUnit creates the test instance, before any test changes the default zone, and
     * put back in restoreZone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void settingsSwitchesToArabicAndOpensEveryEntry() throws Exception {
        String token = signInThroughHome();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitUntil(() -> true);
        // Building the screen selects the spinner's initial item, and that must not start any
        // screen. This is checked before the real selection.
        assertNull("the initial selection is no choice", shadowOf(settings).peekNextStartedActivity());
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(1);
        // Position 1 switches to Arabic. The language is stored locally and Home opens, while the
        // server's profile language is updated asynchronously, hence the polling.
        waitOpened(settings, HomeActivity.class);
        assertEquals("ar", prefs.getLeng());
        waitUntil(() -> language(token).equals("ar"));
        // The language update must leave the rest of the profile as it was.
        JsonObject user = user(token);
        assertEquals("Demo", user.get("firstName").getAsString());
        assertEquals("M", user.getAsJsonObject("profile").get("gender").getAsString());

        // entries[i] must open screens[i]. Only the FAQ screen is also told it came from
        // "setting".
        int[] entries = {R.id.edit_profile, R.id.change_pass, R.id.faqs_layout, R.id.term_condition, R.id.privacy_policy};
        Class<?>[] screens = {EditProfile.class, ChangePassActivity.class, FaqsActivity.class,
                TermAndConditionActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // A fresh settings screen per entry keeps each check to the single intent that its
            // click started.
            settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(entries[i]).performClick();
            Intent opened = assertOpened(settings, screens[i].asSubclass(Activity.class));
            if (screens[i] == FaqsActivity.class) {
                assertEquals("setting", opened.getStringExtra("intentValue"));
            }
        }

        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.twitter_btn).performClick();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.twitter.com/exampleshop", browser.getDataString());

        // Sign-out clears the sign-in flag and stores an empty token before Login opens.
        settings.findViewById(R.id.sign_out).performClick();
        waitOpened(settings, LoginActivity.class);
        assertFalse(prefs.getSignIn());
        assertEquals("", prefs.getUserToken());
    }

    @Test
    public void editProfileLoadsTheAccountAndSavesAChangedName() throws Exception {
        String token = signInDemo();
        EditProfile edit = openEditProfile();
        EditText name = edit.findViewById(R.id.name);
        assertEquals("Demo", name.getText().toString());
        assertEquals(DEMO_EMAIL, ((EditText) edit.findViewById(R.id.email)).getText().toString());
        // The chosen gender is shown by white text on its button.
        assertEquals("male chosen", Color.WHITE, ((TextView) edit.findViewById(R.id.genderMale)).getCurrentTextColor());
        assertEquals("1990", selected(edit, R.id.year_spinner));
        assertEquals("May", selected(edit, R.id.month_spinner));
        assertEquals("15", selected(edit, R.id.day_spinner));

        // Saving sends the whole profile. The birth date loaded as 1990, May, 15 comes back
        // unchanged as 1990-05-15.
        saveName(edit, "Dana");
        assertEquals(edit.getString(R.string.updation_successful),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsg)).getText().toString());
        JsonObject user = user(token);
        assertEquals("Dana", user.get("firstName").getAsString());
        assertEquals("1990-05-15", user.getAsJsonObject("profile").get("dateOfBirth").getAsString());
        // The success dialog's OK returns to Settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertOpened(edit, SettingActivity.class);
    }

    @Test
    public void aBirthDayOfThe31stLoadsAndSavesAsThe31st() throws Exception {
        String token = signInDemo();
        // Sets a 31st birth day directly on the server, so the day spinner must load 31 and send
        // it back unchanged.
        api("PATCH", "users/1/", token, RequestBody.create(MediaType.parse("application/json"), "{\"profile\": {\"dateOfBirth\": \"1992-01-31\"}}"));
        EditProfile edit = openEditProfile();
        assertEquals("31", selected(edit, R.id.day_spinner));
        saveName(edit, "Dana");
        assertEquals("1992-01-31", user(token).getAsJsonObject("profile").get("dateOfBirth").getAsString());
    }

    @Test
    public void switchingTheLanguageAfterAProfileSaveKeepsTheSavedNameAndGender() throws Exception {
        String token = signInThroughHome();
        EditProfile edit = openEditProfile();
        // Female is chosen before the save. The later language switch must not overwrite the saved
        // name or gender.
        edit.findViewById(R.id.gendeFemale).performClick();
        saveName(edit, "Omar Khalil");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitUntil(() -> true);
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(1);
        waitUntil(() -> language(token).equals("ar"));
        JsonObject user = user(token);
        assertEquals("Omar Khalil", user.get("firstName").getAsString());
        assertEquals("F", user.getAsJsonObject("profile").get("gender").getAsString());
    }

    @Test
    public void changingThePasswordLetsTheNewOneSignIn() throws Exception {
        signInDemo();
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        // The arguments are old, new and confirmation. A successful change returns to Settings,
        // and the new password then signs in.
        fillPasswords(change, DEMO_PASSWORD, "newpass99", "newpass99");
        waitOpened(change, SettingActivity.class);
        assertTrue(login("newpass99").has("key"));
    }

    @Test
    public void textPagesShowTheirBlockInTheStoredLanguageAndGoBackByTheirTag() {
        // The arrays run in parallel: screens[s] and webs[s] by screen, texts[l][s] and
        // backTo[l][s] by language then screen. Pass l=0 is English with mTag "notLogin" and
        // intentValue "home". Pass l=1 is Arabic with an empty mTag and "setting". English terms
        // and privacy go back to Register, the Arabic pass's terms, privacy and FAQ go back to
        // Settings, and Contact goes Home in both.
        Class<?>[] screens = {TermAndConditionActivity.class, PrivacyPolicyActivity.class, FaqsActivity.class, ContactActivity.class};
        int[] webs = {R.id.webTerm, R.id.web, R.id.webFaq, R.id.webC};
        String[][] texts = {{"Terms and Conditions", "Privacy Policy", "How do I earn gold bars?", "Contact Us"},
                {"الشروط والأحكام", "سياسة الخصوصية", "كيف أحصل على السبائك الذهبية؟", "اتصل بنا"}};
        Class<?>[][] backTo = {{Register.class, Register.class, HomeActivity.class, HomeActivity.class},
                {SettingActivity.class, SettingActivity.class, SettingActivity.class, HomeActivity.class}};
        String[] languages = {"en", "ar"};
        for (int l = 0; l < 2; l++) {
            prefs.setLeng(languages[l]);
            for (int s = 0; s < screens.length; s++) {
                Intent intent = new Intent().putExtra("mTag", l == 0 ? "notLogin" : "")
                        .putExtra("intentValue", l == 0 ? "home" : "setting");
                Activity page = Robolectric.buildActivity(screens[s].asSubclass(Activity.class), intent).setup().get();
                WebView web = page.findViewById(webs[s]);
                // The block text arrives from the server and is then loaded into the WebView, so
                // the test waits for the last loadDataWithBaseURL call.
                waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
                String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
                assertTrue(screens[s].getSimpleName() + " " + languages[l], html.contains(texts[l][s]));
                // The other language's text must be absent, which proves the page asked for its
                // block in the stored language only.
                assertFalse(html.contains(texts[1 - l][s]));
                // The screens use different ids for their back control, so the first one that is
                // visible is clicked.
                visibleChild(page, R.id.cross_btn, R.id.back_btn, R.id.back).performClick();
                assertOpened(page, backTo[l][s].asSubclass(Activity.class));
            }
        }
    }

    @Test
    public void shareAndEarnCopiesTheReferralLinkAndInvitesThroughTheShareSheet() throws Exception {
        signInThroughHome();
        ShareAndEarnActivity share = Robolectric.buildActivity(ShareAndEarnActivity.class).setup().get();
        // The link is read from the account that signInThroughHome waited for Home to store.
        assertEquals(REFERRAL_URL, ((TextView) share.findViewById(R.id.referal_link_txt)).getText().toString());
        // On this screen, the view with id faqs_layout copies the link and confirms with the
        // value_copied toast.
        share.findViewById(R.id.faqs_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(REFERRAL_URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(share.getString(R.string.value_copied), ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.invite_btn).performClick();
        // Invite wraps an ACTION_SEND text intent in a chooser, and the shared text ends with the
        // referral link.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(REFERRAL_URL));
    }

    @Test
    public void signOutWithoutTheServerKeepsTheUserSignedIn() throws Exception {
        signInDemo();
        // A server that answers 404 (a path it does not serve) lets the user try again too.
        System.setProperty("weldalia.baseUrl", server.baseUrl() + "missing/");
        SettingActivity refused = Robolectric.buildActivity(SettingActivity.class).setup().get();
        refused.findViewById(R.id.sign_out).performClick();
        waitUntil(refused.findViewById(R.id.sign_out)::isEnabled);
        assertNull(shadowOf(refused).getNextStartedActivity());
        System.setProperty("weldalia.baseUrl", server.baseUrl());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Stopped after this screen is built but before the click, so the sign-out request meets
        // no server. The button is disabled while the request runs and is enabled again after the
        // failure, and the user stays signed in.
        server.stop();
        View signOut = settings.findViewById(R.id.sign_out);
        signOut.performClick();
        assertFalse(signOut.isEnabled());
        waitUntil(signOut::isEnabled);
        assertTrue(prefs.getSignIn());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void editProfileRefusesAnEmptyNameAndAnAgeUnder18() throws Exception {
        // The youngest listed year holds an under-18 date only before 31 December: pick a zone where it is not.
        for (String id : new String[]{"Etc/GMT-14", "Etc/GMT+12"}) {
            // Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC-12, so their dates are 26 hours apart and
            // cannot both be the last day of the year. The loop therefore ends in a zone where
            // today is not 31 December, counting leap years through getActualMaximum.
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            Calendar today = Calendar.getInstance();
            if (today.get(Calendar.DAY_OF_YEAR) < today.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                break;
            }
        }
        Calendar today = Calendar.getInstance();
        Calendar birth = (Calendar) today.clone();
        // The birth date is today minus 18 years. Exactly that date counts as 18 years old, and
        // one day later counts as under 18.
        birth.add(Calendar.YEAR, -18);
        int y = birth.get(Calendar.YEAR), m = birth.get(Calendar.MONTH) + 1, d = birth.get(Calendar.DAY_OF_MONTH);
        assertFalse("exactly 18 today is allowed", Validation.isYoungerThan18(y, m, d));
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue("one day short is not", Validation.isYoungerThan18(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DAY_OF_MONTH)));

        String token = signInDemo();
        EditProfile edit = openEditProfile();
        EditText name = edit.findViewById(R.id.name);
        // An empty name is refused with all_field_required. The snackbar is left to time out so it
        // cannot satisfy the next check.
        name.setText("");
        edit.findViewById(R.id.update).performClick();
        assertTrue(shows(edit, R.string.all_field_required));
        letSnackbarsTimeOut();

        name.setText("Dana");
        ((Spinner) edit.findViewById(R.id.year_spinner)).setSelection(0);
        waitUntil(() -> true);
        ((Spinner) edit.findViewById(R.id.month_spinner)).setSelection(birth.get(Calendar.MONTH));
        waitUntil(() -> true);
        ((Spinner) edit.findViewById(R.id.day_spinner)).setSelection(birth.get(Calendar.DAY_OF_MONTH) - 1);
        waitUntil(() -> true);
        assertEquals(String.valueOf(birth.get(Calendar.YEAR)), selected(edit, R.id.year_spinner));
        edit.findViewById(R.id.update).performClick();
        assertTrue(shows(edit, R.string.ageError));
        // The age error appears without any dialog, so no update request was sent and the name
        // stays "Demo".
        assertNull("no request was started", ShadowDialog.getLatestDialog());
        assertEquals("Demo", user(token).get("firstName").getAsString());
    }

    @Test
    public void changePasswordChecksItsFieldsAndShowsAWrongOldPassword() throws Exception {
        signInDemo();
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        // An empty old password gives all_field_required, "abc" gets Password_invalid on the new
        // field, and a mismatch puts Password_not_match on the confirmation field.
        fillPasswords(change, "", "newpass99", "newpass99");
        assertTrue(shows(change, R.string.all_field_required));
        fillPasswords(change, DEMO_PASSWORD, "abc", "abc");
        assertEquals(change.getString(R.string.Password_invalid), ((EditText) change.findViewById(R.id.new_pass)).getError().toString());
        fillPasswords(change, DEMO_PASSWORD, "newpass99", "newpass98");
        assertEquals(change.getString(R.string.Password_not_match), ((EditText) change.findViewById(R.id.conform_pass)).getError().toString());
        waitUntil(() -> true);
        // None of these checks reached the server: no toast appeared and the old password still
        // signs in.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue("the password is unchanged", login(DEMO_PASSWORD).has("key"));

        // A wrong old password does reach the server. Its message is shown as a toast and no
        // screen opens.
        fillPasswords(change, "wrongpass", "newpass99", "newpass99");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("old password was entered incorrectly"));
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    /** Opens Home signed in and waits until it has stored the account for the other screens. */
    private String signInThroughHome() throws Exception {
        // Home stores the account for the other screens. A non-empty referral URL is the sign that
        // it has finished.
        String token = signInDemo();
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> !prefs.getReferralUrl().isEmpty());
        return token;
    }

    /**
     * Opens EditProfile as Settings does, with the id Home stores. The stand-in answers one request
     * at a time: holding it lets the first frame run before the profile arrives, as on a phone.
     */
    private EditProfile openEditProfile() {
        // Stores user detail id "1" before EditProfile reads it.
        prefs.setUserDetailId("1");
        EditProfile edit;
        // Building and idling for 100 ms while holding the server's lock lets the first frame run
        // before the profile answer can arrive.
        synchronized (server) {
            edit = Robolectric.buildActivity(EditProfile.class).setup().get();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        EditText name = edit.findViewById(R.id.name);
        // The name field fills when the profile answer lands. One more pass runs any work posted
        // after that.
        waitUntil(() -> name.getText().length() > 0);
        waitUntil(() -> true);
        return edit;
    }

    /** Saves the profile under the name and waits for the message dialog that the answer opens. */
    private static void saveName(EditProfile edit, String name) {
        ((EditText) edit.findViewById(R.id.name)).setText(name);
        edit.findViewById(R.id.update).performClick();
        // Waits for a dialog that has ok_btn, so a loading dialog without one does not end the
        // wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
    }

    private JsonObject user(String token) throws Exception {
        // With a token, users/ lists only the signed-in user, so results[0] is that user.
        return api("GET", "users/", token, null).getAsJsonArray("results").get(0).getAsJsonObject();
    }

    private String language(String token) {
        try {
            return user(token).getAsJsonObject("profile").get("language").getAsString();
        } catch (Exception e) {
            // Rethrows as an unchecked error so the call can sit inside a waitUntil lambda.
            throw new AssertionError(e);
        }
    }

    private JsonObject login(String password) throws Exception {
        // Posts a form-encoded sign-in. A successful answer carries a "key", and a refused one
        // does not.
        return api("POST", "auth/login/", null, new FormBody.Builder().add("email", DEMO_EMAIL).add("password", password).build());
    }

    private static void fillPasswords(Activity change, String old, String new1, String new2) {
        ((EditText) change.findViewById(R.id.old_pass)).setText(old);
        ((EditText) change.findViewById(R.id.new_pass)).setText(new1);
        ((EditText) change.findViewById(R.id.conform_pass)).setText(new2);
        change.findViewById(R.id.update_btn).performClick();
    }

    private static String selected(Activity activity, int spinner) {
        // Drops one leading zero so a "05" item reads as "5". "1990" and "May" pass through
        // unchanged.
        return ((Spinner) activity.findViewById(spinner)).getSelectedItem().toString().replaceFirst("^0", "");
    }

    private static View visibleChild(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        // Fails the test if none of the ids shows a visible view.
        throw new AssertionError("no back button shown");
    }

    /** Whether a view shows the text, once the main looper has run (snackbars are posted). */
    private static boolean shows(Activity activity, int text) {
        waitUntil(() -> true);
        // Searches the whole window from the decor view for a TextView showing exactly that
        // string.
        return findText(activity.getWindow().getDecorView(), activity.getString(text)) != null;
    }

    private static View findText(View root, String text) {
        // Depth-first: the view itself first, then each child in order, returning the first exact
        // match or null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
