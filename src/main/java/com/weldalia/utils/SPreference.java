/*
 * Wraps one SharedPreferences file with typed getters and setters for profile, sign-in,
 * subscription, referral and language values, each stored under a key constant declared at the
 * top. Every setter opens an editor, puts one key and calls commit, which writes to disk before
 * returning; the success flag that commit returns is ignored. Getters fall back to a fixed default
 * when a key is absent: an empty string for text, false for flags and "en" for the language.
 * Instances created in the same app see the same stored values, because they all end up on the
 * same file name.
 */
package com.weldalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPreference {

    /**
     * All constants but PREFS_NAME are used as keys inside the stored file; REFERRAL_URL and
     * Sign_In are the only ones never passed as a file name in the constructor.
     */
    public static final String PREFS_NAME = "com.weldalia.utils.PREFS_NAME";
    /**
     * Key behind isUserHaveReceipt and setUserHaveReceipt.
     */
    public static final String KeyPreView = "com.weldalia.KeyPreView";
    public static final String FirstName = "com.weldalia.utils.FIRST_NAME";
    public static final String USER_TOKEN = "com.weldalia.utils.USER_TOKEN";
    public static final String REFERRAL = "com.weldalia.REFERRAL";
    public static final String REFERRAL_URL = "com.weldalia.REFERRAL_URL";
    public static final String GENDER = "com.weldalia.GENDER";
    public static final String IsSubscribeUser = "com.weldalia.IsSubscribeUser";
    public static final String Password = "com.weldalia.PASSWORD";
    public static final String Sign_In = "com.weldalia.SIGN_IN";
    public static final String LastName = "com.weldalia.LAST_NAME";
    public static final String MobileNumber = "com.weldalia.MOBILE_NO";
    public static final String Email = "com.weldalia.Email";
    public static final String USER_ID = "com.weldalia.USER_ID";
    public static final String isReferring = "com.weldalia.isReferring";
    public static final String CompleteAllStep = "com.weldalia.CompleteAllStep";
    public static final String SELECT_LANGUAGE = "com.weldalia.LANGUAGE";
    SharedPreferences mSharedPreference;

    // Each call replaces the previous one; all values end up in the last preferences file.
    public SPreference(Context mContext) {
        mSharedPreference = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(FirstName, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(Password, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(LastName, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(MobileNumber, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(Email, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(USER_ID, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(IsSubscribeUser, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(KeyPreView, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(CompleteAllStep, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(SELECT_LANGUAGE, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(USER_TOKEN, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(GENDER, Context.MODE_PRIVATE);
        mSharedPreference = mContext.getSharedPreferences(REFERRAL, Context.MODE_PRIVATE);
        // This last call decides the file in use: it is named by the isReferring string, which
        // getIsReferringCode also uses as a key inside that file.
        mSharedPreference = mContext.getSharedPreferences(isReferring, Context.MODE_PRIVATE);
    }

    public String getIsReferringCode() {
        // Returns "" both when nothing was saved and when an empty code was saved, so callers
        // cannot tell the two apart.
        return mSharedPreference.getString(isReferring, "");
    }

    public void setIsReferringCode(String code) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        // Putting null removes the key, after which the getter returns "" again.
        editor.putString(isReferring, code);
        // commit blocks until the write reaches disk; its boolean result is discarded, so a failed
        // write goes unnoticed.
        editor.commit();
    }

    public String getREFERRAL() {
        return mSharedPreference.getString(REFERRAL, "");
    }

    public void setREFERRAL(String code) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(REFERRAL, code);
        editor.commit();
    }

    public String getReferralUrl() {
        return mSharedPreference.getString(REFERRAL_URL, "");
    }

    public void setReferralUrl(String code) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(REFERRAL_URL, code);
        editor.commit();
    }

    public String getGENDER() {
        return mSharedPreference.getString(GENDER, "");
    }

    public void setGENDER(String mGENDER) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putString(GENDER, mGENDER);
        mEditor.commit();
    }

    public Boolean getIsSubscribeUser() {
        // getBoolean returns a primitive that is boxed here, so the result is never null; an
        // absent key gives false.
        return mSharedPreference.getBoolean(IsSubscribeUser, false);
    }

    public void setSubscribeUser(Boolean mIsSubscribeUser) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        // The Boolean argument is unboxed here, so passing null throws NullPointerException before
        // anything is written; the other Boolean setters behave the same way.
        mEditor.putBoolean(IsSubscribeUser, mIsSubscribeUser);
        mEditor.commit();
    }

    public Boolean isUserHaveReceipt() {
        return mSharedPreference.getBoolean(KeyPreView, false);
    }

    public void setUserHaveReceipt(Boolean have) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putBoolean(KeyPreView, have);
        mEditor.commit();
    }

    public Boolean getSignIn() {
        // Sign_In lives in the same file as every other key, so clearSharePreference also resets
        // this to false.
        return mSharedPreference.getBoolean(Sign_In, false);
    }

    public void setSign_In(Boolean signIn) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putBoolean(Sign_In, signIn);
        mEditor.commit();
    }

    public String getFirstName() {
        return mSharedPreference.getString(FirstName, "");
    }

    public void setFirstName(String firstName) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putString(FirstName, firstName);
        mEditor.commit();
    }

    public String getUserToken() {
        // An empty string means no token has been stored yet or the file was cleared.
        return mSharedPreference.getString(USER_TOKEN, "");
    }

    public void setUserToken(String usertoken) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putString(USER_TOKEN, usertoken);
        mEditor.commit();
    }

    public String getPassword() {
        return mSharedPreference.getString(Password, "");
    }

    public void setPassword(String password) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putString(Password, password);
        mEditor.commit();
    }

    public String getEmail() {
        return mSharedPreference.getString(Email, "");
    }

    public void setEmail(String email) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putString(Email, email);
        mEditor.commit();
    }

    public String getMobile() {
        return mSharedPreference.getString(MobileNumber, "");
    }

    public void setMobileNumber(String mobileNumber) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putString(MobileNumber, mobileNumber);
        mEditor.commit();
    }

    public void clearSharePreference() {
        // clear removes every key in the one file, so afterwards all text getters return "", all
        // flags read false and getLeng falls back to "en".
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.clear();
        mEditor.commit();
    }

    public String getLastName() {
        return mSharedPreference.getString(LastName, "");
    }

    public void setLastName(String lastName) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putString(LastName, lastName);
        mEditor.commit();
    }

    public String getLeng() {
        // Falls back to "en" when no language has been chosen or after clearSharePreference.
        return mSharedPreference.getString(SELECT_LANGUAGE, "en");
    }

    public void setLeng(String ID) {
        // The value is stored as given; nothing here limits it to known language codes.
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putString(SELECT_LANGUAGE, ID);
        mEditor.commit();
    }

    public String getUserDetailId() {
        return mSharedPreference.getString(USER_ID, "");
    }

    public void setUserDetailId(String ID) {
        // The id is kept as text; getUserDetailId returns "" until one is set.
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.putString(USER_ID, ID);
        mEditor.commit();
    }

    public boolean getCompletedAllStep() {
        // Returns false until setCompleteAllStep stores true, and again after any clear.
        return mSharedPreference.getBoolean(CompleteAllStep, false);
    }

    public void setCompleteAllStep(String s) {
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        // Boolean.parseBoolean turns "true" in any letter case into true, while "yes", "1", "" or
        // null all store false.
        mEditor.putBoolean(CompleteAllStep, Boolean.parseBoolean(s));
        mEditor.commit();
    }

    public static void onSettingsActivity(String name) {
    }

}
