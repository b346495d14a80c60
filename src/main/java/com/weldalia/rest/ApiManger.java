/*
 * Declares the app's network operations, each returning a Retrofit Call that has not yet run, so
 * the caller chooses between synchronous execute and asynchronous enqueue. ApiMangerImp implements
 * it by forwarding every method to the Retrofit-generated ApiService, which holds the HTTP verbs,
 * paths, headers and fields. Authorization and Accept-Language values are passed in by callers as
 * ready-made header strings.
 */
package com.weldalia.rest;

import com.weldalia.model.BodyObject;
import com.weldalia.model.IssuerListModel;
import com.weldalia.model.PolicyModel;
import com.weldalia.model.ReceiptHistoryModel;
import com.weldalia.model.ReceiptListModel;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public interface ApiManger {
    /**
     * Arguments map in order onto ApiService's Accept-Language header and its registration form
     * fields.
     */
    public Call<JsonObject> userRegistration(String acceptLanguage,String email, String password, String dateOfBirth, String gender, String language, String referralCode);
    public Call<JsonObject>  userLogin(String acceptLanguage, String email, String password);
    public Call<JsonObject>  userLogout();
    public Call<JsonObject>  userForgotPassword(String acceptLanguage, String email);
    /**
     * authorization comes last here, unlike most methods that take it first; implementations must
     * keep this order.
     */
    public Call<JsonObject>  changePassword(String acceptLanguage,String oldPassword,String newPassword1,String newPassword2,String authorization);
    public Call<JsonObject> giftCardRedemptionRequestCreation (String authorization,String acceptLanguage,String giftCardType);
    public Call<JsonObject>  giftCardRedemptionRequestDetails(String authorization, String acceptLanguage, String id);
    public Call<ReceiptHistoryModel>  giftCardRedemptionRequestList (String authorization, String acceptLanguage, String page);
    public Call<JsonObject> giftCardTypeDetails (String authorization, String id);
    public Call<JsonObject>  giftCardTypeList ();
    public Call<JsonObject> giftCardIssuerDetails (String authorization, String id);
    public Call<IssuerListModel>  giftCardIssuerList (String authorization);
    public Call<JsonObject>  receiptDetails (String id);
    public Call<ReceiptListModel> receiptList (String authorization, String page);
    /**
     * ApiService sends the second argument as the page query parameter, whatever its name here.
     */
    public Call<ReceiptListModel> fetchReceiptListPageNumber (String authorization, String id);
    /**
     * Each element of filesParts becomes one part of a multipart request.
     */
    public Call<JsonObject> receiptCreation (String authorization, String acceptLanguage, MultipartBody.Part[] filesParts);
    public Call<JsonObject> textBlockDetail (String id);
    public Call<PolicyModel> textBlockList (String authorization);
    public Call<JsonObject> getGroupsDetail (String id);
    public Call<JsonObject>  getGroupsList ();
    public Call<JsonObject>  getuserDetail (String authorization, String id);
    public Call<JsonObject>  getuserList (String authorization);
    public Call<ReceiptListModel> referralsList (String authorization);
    public Call<ReceiptListModel> referralsListInstallApp (String authorization);
    /**
     * Takes no authorization argument and returns the raw response body rather than parsed JSON.
     */
    public Call<ResponseBody> userFullUpdate (String id, BodyObject requestBody);
    public Call<JsonObject> userPartialUpdate (String authorization, String id, BodyObject requestBody);
}
