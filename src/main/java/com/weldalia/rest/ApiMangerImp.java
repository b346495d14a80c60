/*
 * Implements ApiManger by building one Retrofit service in the constructor and forwarding each
 * call to it, argument for argument. The base URL comes from the weldalia.baseUrl system property,
 * falling back to a built-in default, and responses are parsed by a lenient Gson converter.
 * Callers receive the Call objects exactly as Retrofit created them, so execution, cancellation
 * and threading stay with the caller. Each instance creates its own OkHttpClient, so constructing
 * several instances gives each its own connection pool.
 */
package com.weldalia.rest;

import android.content.Context;

import com.weldalia.model.BodyObject;
import com.weldalia.model.IssuerListModel;
import com.weldalia.model.PolicyModel;
import com.weldalia.model.ReceiptHistoryModel;
import com.weldalia.model.ReceiptListModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiMangerImp implements ApiManger {
    /**
     * Retrofit-generated proxy that every method delegates to; it is set once in the constructor.
     */
    private ApiService mApiService;

    public ApiMangerImp(Context context) {
        // Retrofit requires this base to end with a slash, and relative paths in ApiService such
        // as auth/login/ are resolved against it.
        String baseUrl= System.getProperty("weldalia.baseUrl", "https://receipts.shop.example/api/");
        // Lenient parsing lets Gson accept JSON that strict mode rejects, such as unquoted names
        // or single-quoted strings.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        mApiService=getmApiService(baseUrl,gson);
    }
    /**
     * Builds the converter-backed Retrofit instance and has it generate the ApiService
     * implementation from that interface's annotations.
     */
    private ApiService getmApiService(String baseUrl ,Gson gson) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiService.class);
    }

    @Override
    public Call<JsonObject>  userRegistration(String acceptLanguage, String email, String password, String dateOfBirth, String gender, String language, String referralCode) {
        return mApiService.userRegistration(acceptLanguage,email,password,dateOfBirth,gender,language,referralCode);
    }

    @Override
    public Call<JsonObject>  userLogin(String acceptLanguage, String email, String password) {
        return mApiService.userLogin(acceptLanguage,email,password);
    }

    @Override
    public Call<JsonObject>  userLogout() {
        return mApiService.userLogout();
    }

    @Override
    public Call<JsonObject> userForgotPassword(String acceptLanguage, String email) {
        return mApiService.userForgotPassword(acceptLanguage,email);
    }

    @Override
    public Call<JsonObject> changePassword(String acceptLanguage, String oldPassword, String newPassword1, String newPassword2, String authorization) {
        return mApiService.changePassword(acceptLanguage,oldPassword,newPassword1,newPassword2,authorization);
    }

    @Override
    public Call<JsonObject> giftCardRedemptionRequestCreation(String authorization, String acceptLanguage, String giftCardType) {
        return mApiService.giftCardRedemptionRequestCreation(authorization,acceptLanguage,giftCardType);
    }

    @Override
    public Call<JsonObject>  giftCardRedemptionRequestDetails(String authorization, String acceptLanguage, String id) {
        return mApiService.giftCardRedemptionRequestDetails(authorization,acceptLanguage,id);
    }

    @Override
    public Call<ReceiptHistoryModel> giftCardRedemptionRequestList(String authorization, String acceptLanguage, String page) {
        return mApiService.giftCardRedemptionRequestList(authorization,acceptLanguage,page);
    }

    @Override
    public Call<JsonObject> giftCardTypeDetails(String authorization, String id) {
        return mApiService.giftCardTypeDetails(authorization,id);
    }

    @Override
    public Call<JsonObject>  giftCardTypeList() {
        return mApiService.giftCardTypeList();
    }

    @Override
    public Call<JsonObject> giftCardIssuerDetails(String authorization, String id) {
        return mApiService.giftCardIssuerDetails(authorization,id);
    }

    @Override
    public Call<IssuerListModel> giftCardIssuerList(String authorization) {
        return mApiService.giftCardIssuerList(authorization);
    }

    @Override
    public Call<JsonObject> receiptDetails(String id) {
        return mApiService.receiptDetails(id);
    }

    @Override
    public Call<ReceiptListModel> receiptList(String authorization, String page) {
        return mApiService.receiptList(authorization,page);
    }

    @Override
    public Call<ReceiptListModel> fetchReceiptListPageNumber(String authorization, String id) {
        return mApiService.fetchReceiptListPageNumber(authorization,id);
    }

    @Override
    public Call<JsonObject> receiptCreation(String authorization, String acceptLanguage, MultipartBody.Part[] filesParts) {
        // The parts array is passed through unchanged; each part must already carry its own form
        // name and body.
        return mApiService.receiptCreation(authorization,acceptLanguage,filesParts);
    }

    @Override
    public Call<JsonObject> textBlockDetail(String id) {
        return mApiService.textBlockDetail(id);
    }

    @Override
    public Call<PolicyModel> textBlockList(String authorization) {
        return mApiService.textBlockList(authorization);
    }

    @Override
    public Call<JsonObject> getGroupsDetail(String id) {
        return mApiService.getGroupsDetail(id);
    }

    @Override
    public Call<JsonObject>  getGroupsList() {
        return mApiService.getGroupsList();
    }

    @Override
    public Call<JsonObject>  getuserDetail(String authorization, String id) {
        return mApiService.getuserDetail(authorization,id);
    }

    @Override
    public Call<JsonObject>  getuserList(String authorization) {
        return mApiService.getuserList(authorization);
    }

    @Override
    public Call<ReceiptListModel> referralsList(String authorization) {
        return mApiService.referralsList(authorization);
    }

    @Override
    public Call<ReceiptListModel> referralsListInstallApp(String authorization) {
        return mApiService.referralsListInstallApp(authorization);
    }

    @Override
    public Call<ResponseBody> userFullUpdate(String id, BodyObject requestBody) {
        return mApiService.userFullUpdate(id,requestBody);
    }

    @Override
    public Call<JsonObject> userPartialUpdate(String authorization, String id, BodyObject requestBody) {
        return mApiService.userPartialUpdate(authorization,id,requestBody);
    }
}
