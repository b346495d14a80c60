/*
 * Describes the REST endpoints for Retrofit. Each method's annotations give the HTTP verb, the
 * path relative to the base URL, and where each argument travels: header, form field, query
 * parameter, path segment, multipart part or JSON body. Retrofit turns this interface into the
 * implementation that ApiMangerImp calls. Several detail and list methods share one path and
 * differ only by an id query parameter, and pagination is also a query parameter passed as a
 * string.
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
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @POST("auth/registration/")
    @FormUrlEncoded
    Call<JsonObject>  userRegistration(@Header("Accept-Language") String acceptLanguage,
                                       @Field("email") String email,
                                       @Field("password") String password,
                                       @Field("dateOfBirth") String dateOfBirth,
                                       @Field("gender") String gender,
                                       @Field("language") String language,
                                       @Field("referralCode") String referralCode
    );

    @FormUrlEncoded
    @POST("auth/login/")
    Call<JsonObject>  userLogin(@Header("Accept-Language") String acceptLanguage,
                                @Field("email") String email,
                                @Field("password") String password
    );

    /**
     * Sends neither an Authorization nor an Accept-Language header.
     */
    @GET("auth/logout/")
    Call<JsonObject>  userLogout();

    @POST("auth/password/reset/")
    @FormUrlEncoded
    Call<JsonObject>  userForgotPassword(@Header("Accept-Language") String acceptLanguage,
                                         @Field("email") String email
    );

    /**
     * Header and field annotations may appear in any order, so Authorization being the last
     * parameter does not change the request.
     */
    @POST("auth/password/change/")
    @FormUrlEncoded
    Call<JsonObject>  changePassword(@Header("Accept-Language") String acceptLanguage,
                                     @Field("oldPassword") String oldPassword,
                                     @Field("newPassword1") String newPassword1,
                                     @Field("newPassword2") String newPassword2,
                                     @Header("Authorization") String authorization
    );

    /**
     * Same path as giftCardIssuerList; the id is added as a query, so id 7 gives
     * giftCardIssuers/?id=7.
     */
    @GET("giftCardIssuers/")
    Call<JsonObject>  giftCardIssuerDetails(@Header("Authorization") String authorization,
                                            @Query("id") String id
    );

    @GET("giftCardIssuers/")
    Call<IssuerListModel>  giftCardIssuerList(@Header("Authorization") String authorization

    );

    @GET("giftCardRedemptionRequests/")
    Call<JsonObject>  giftCardRedemptionRequestDetails(@Header("Authorization") String authorization,
                                          @Header("Accept-Language") String acceptLanguage,
                                          @Query("id") String id
    );

    /**
     * page is sent as a string query parameter: page "2" requests
     * giftCardRedemptionRequests/?page=2.
     */
    @GET("giftCardRedemptionRequests/")
    Call<ReceiptHistoryModel>  giftCardRedemptionRequestList(@Header("Authorization") String authorization,
                                               @Header("Accept-Language") String acceptLanguage,
                                               @Query("page") String page
    );

    /**
     * Creates a redemption request from a single form field naming the gift card type, with both
     * headers attached.
     */
    @FormUrlEncoded
    @POST("giftCardRedemptionRequests/")

    Call<JsonObject> giftCardRedemptionRequestCreation(@Header("Authorization") String authorization,
                                                       @Header("Accept-Language") String acceptLanguage,
                                                       @Field("giftCardType") String giftCardType
    );

    @GET("giftCardTypes/")
    Call<JsonObject> giftCardTypeDetails(@Header("Authorization") String authorization,
                                         @Query("id") String id
    );

    @GET("giftCardTypes/")
    Call<JsonObject>  giftCardTypeList();

    @GET("receipts/")
    Call<JsonObject>  receiptDetails(@Query("id") String id
    );

    @GET("receipts/")
    Call<ReceiptListModel>  receiptList(@Header("Authorization") String authorization,
                                            @Query("page") String page
    );
    /**
     * Builds the same request as receiptList; the second argument is the page number.
     */
    @GET("receipts/")
    Call<ReceiptListModel>  fetchReceiptListPageNumber(@Header("Authorization") String authorization,
                                         @Query("page") String page
    );

    @Multipart
    @POST("receipts/")
    Call<JsonObject> receiptCreation(@Header("Authorization") String authorization,
                                     @Header("Accept-Language") String acceptLanguage,
                                     @Part MultipartBody.Part[] file
    );
    @GET("textBlocks/")
    Call<JsonObject>  textBlockDetail(@Query("id") String id
    );

    @GET("textBlocks/")
    Call<PolicyModel>  textBlockList(@Header("Authorization") String authorization
    );

    @GET("groups/")
    Call<JsonObject>  getGroupsDetail(@Query("id") String id
    );

    @GET("groups/")
    Call<JsonObject>  getGroupsList(
    );

    @GET("users/")
    Call<JsonObject>  getuserDetail(@Header("Authorization") String authorization,
                                    @Query("id") String id
    );

    @GET("users/")
    Call<JsonObject>  getuserList(@Header("Authorization") String authorization
    );

    /**
     * Uses the plural referrals/ path, while referralsListInstallApp uses the singular referral/;
     * both parse into ReceiptListModel.
     */
    @GET("referrals/")
    Call<ReceiptListModel>  referralsList(@Header("Authorization") String authorization
    );
    @GET("referral/")
    Call<ReceiptListModel>  referralsListInstallApp(@Header("Authorization") String authorization
    );

    /**
     * The id replaces {id} in the path, URL-encoded by default, and the BodyObject is written as
     * JSON by the Gson converter; no Authorization header is sent.
     */
    @PUT("users/{id}/")
    Call<ResponseBody>  userFullUpdate(@Path("id") String id,
                                       @Body BodyObject body
    );

    /**
     * Same path and body as userFullUpdate but sent as PATCH, with an Authorization header and a
     * parsed JsonObject response.
     */
    @PATCH("users/{id}/")
    Call<JsonObject>  userPartialUpdate(@Header("Authorization") String authorization,
                                        @Path("id") String id,
                                        @Body BodyObject body
    );

}
