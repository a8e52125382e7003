/*
 * Declares the server endpoints as a Retrofit service interface. Retrofit generates an
 * implementation in which each method builds one HTTP request and returns a Call for the caller to
 * execute or enqueue. Paths are relative to the Retrofit base URL. @Query arguments go into the
 * URL query string and @Header arguments become request headers, and most endpoints send user
 * data, the session token and a Cookie header this way rather than in a body. Typed responses are
 * converted into the response classes, while ResponseBody results are left raw for the caller to
 * read.
 */
package com.jalvanor.identikolor.services;

import com.jalvanor.identikolor.services.response.DeleteAccountServiceResponse;
import com.jalvanor.identikolor.services.response.ForgotPasswordServiceResponse;
import com.jalvanor.identikolor.services.response.GetOrdersServiceResponse;
import com.jalvanor.identikolor.services.response.HistoryAccessServiceResponse;
import com.jalvanor.identikolor.services.response.HistoryProjectServiceResponse;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;
import com.jalvanor.identikolor.services.response.RegisterServiceResponse;
import com.jalvanor.identikolor.services.response.SendOrderServiceResponse;
import com.jalvanor.identikolor.services.response.UpdateAccountServiceResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface InterfaceAPI {
    /**
     * User and device details go in the query, while the password and Cookie go in headers. The
     * int social is sent as decimal text alongside tokensocial.
     */
    @GET("bonjour")
    Call<LoginServiceResponse> bonjourWithToken(@Query("user")          String username,
                                                @Header("pwd")          String password,
                                                @Query("token")         String token,
                                                @Query("oudid")         String deviceFingerPrint,
                                                @Query("system_name")   String systemName,
                                                @Query("system_version") String systemVersion,
                                                @Query("model")         String model,
                                                @Query("app_version")   String appVersion,
                                                @Header("Cookie")       String cookie,
                                                @Query("social")        int social,
                                                @Query("tokensocial")   String tokensocial);

    /**
     * Same bonjour path as bonjourWithToken but with no token query and no Cookie header. The
     * reply is parsed into the same LoginServiceResponse.
     */
    @GET("bonjour")
    Call<LoginServiceResponse> bonjourWithUserPass(@Query("user")           String username,
                                                   @Header("pwd")           String password,
                                                   @Query("oudid")          String deviceFingerPrint,
                                                   @Query("system_name")    String systemName,
                                                   @Query("system_version") String systemVersion,
                                                   @Query("model")          String model,
                                                   @Query("app_version")    String appVersion,
                                                   @Query("social")         int social,
                                                   @Query("tokensocial")    String tokensocial);

    /**
     * A GET that identifies the account only by the token and Cookie headers; no query or body is
     * sent.
     */
    @GET("api/app/delete")
    Call<DeleteAccountServiceResponse> deleteAccount(@Header("token") String token,
                                                     @Header("Cookie") String cookie);

    /**
     * A POST with no request body; the email travels only as a header.
     */
    @POST("api/app/forgot-password")
    Call<ForgotPasswordServiceResponse> forgotPassword(@Header("email") String email);

    @Streaming
    @GET("getresource")
    Call<ResponseBody> getResourceWithProgress(@Query("token")      String token,
                                               @Query("file")       String fileName,
                                               @Query("type")       String type,
                                               @Header("Cookie")    String cookie);

    @GET("getresource")
    Call<ResponseBody> getResource(@Query("token")      String token,
                                   @Query("file")       String fileName,
                                   @Query("type")       String type,
                                   @Header("Cookie")    String cookie);

    /**
     * Calls getresourcetest with only token and type; no file name is sent.
     */
    @GET("getresourcetest")
    Call<ResponseBody> getResourceTest(@Query("token")      String token,
                                       @Query("type")       String type,
                                       @Header("Cookie")    String cookie);

    /**
     * The filters go as headers. status is a boxed Integer, and Retrofit omits any header whose
     * argument is null, so any filter can be left out.
     */
    @GET("api/app/getOrders")
    Call<GetOrdersServiceResponse> getWebOrders(@Header("token") String token,
                                                @Header("Cookie") String cookie,
                                                @Header("status") Integer status,
                                                @Header("startDate") String startDate,
                                                @Header("endDate") String endDate);

    /**
     * Sends timestamp, timezone and date as header strings exactly as the caller formats them.
     */
    @GET("api/app/historyaccess")
    Call<HistoryAccessServiceResponse> logAccess(@Header("token") String token,
                                                 @Header("Cookie") String cookie,
                                                 @Header("timestamp") String timestamp,
                                                 @Header("timezone") String timezone,
                                                 @Header("date") String date);

    /**
     * allowUnsafeNonAsciiValues lets the project header carry non-ASCII characters, which OkHttp
     * would otherwise reject when building headers; the other headers here have no such allowance.
     */
    @GET("api/app/history")
    Call<HistoryProjectServiceResponse> logProject(@Header("token") String token,
                                                   @Header("Cookie") String cookie,
                                                   @Header("timestamp") String timestamp,
                                                   @Header("timezone") String timezone,
                                                   @Header("date") String date,
                                                   @Header(value = "project", allowUnsafeNonAsciiValues = true) String project);

    /**
     * One of only two POSTs, and it also sends no body. Every registration field, including the
     * password, goes as a header, the int flags are sent as decimal text, and the name and address
     * fields allow non-ASCII values.
     */
    @POST("api/app/register")
    Call<RegisterServiceResponse> register(@Header("spiderbro") String spiderbro,
                                           @Header(value = "firstname", allowUnsafeNonAsciiValues = true) String firstname,
                                           @Header(value = "lastname", allowUnsafeNonAsciiValues = true) String lastname,
                                           @Header(value = "address", allowUnsafeNonAsciiValues = true) String address,
                                           @Header(value = "city", allowUnsafeNonAsciiValues = true) String city,
                                           @Header(value = "cap", allowUnsafeNonAsciiValues = true) String cap,
                                           @Header(value = "prov", allowUnsafeNonAsciiValues = true) String prov,
                                           @Header("email") String email,
                                           @Header("password") String password,
                                           @Header("marketing") int marketing,
                                           @Header("profiling") int profiling,
                                           @Header("social") int social,
                                           @Header("tokensocial") String tokenSocial);

    /**
     * Sends the order as one header string, with non-ASCII allowed, plus the store id. Being a
     * GET, the request has no body.
     */
    @GET("api/app/sendOrder")
    Call<SendOrderServiceResponse> sendWebOrder(@Header("token") String token,
                                                @Header("Cookie") String cookie,
                                                @Header(value = "order", allowUnsafeNonAsciiValues = true) String order,
                                                @Header("storeid") String storeId);

    /**
     * Profile fields are sent as headers and authenticated by token and Cookie. The parameter
     * order differs from register, with token placed after the address fields.
     */
    @GET("api/app/update-user")
    Call<UpdateAccountServiceResponse> updateAccount(@Header(value = "firstname", allowUnsafeNonAsciiValues = true) String firstname,
                                                     @Header(value = "lastname", allowUnsafeNonAsciiValues = true) String lastname,
                                                     @Header(value = "address", allowUnsafeNonAsciiValues = true) String address,
                                                     @Header(value = "city", allowUnsafeNonAsciiValues = true) String city,
                                                     @Header(value = "cap", allowUnsafeNonAsciiValues = true) String cap,
                                                     @Header(value = "prov", allowUnsafeNonAsciiValues = true) String prov,
                                                     @Header("token") String token,
                                                     @Header("Cookie") String cookie);

    /**
     * Returns a raw ResponseBody, so the caller must parse the reply itself. It sends the purchase
     * token, product and platform as headers.
     */
    @GET("api/app/registerpurchase")
    Call<ResponseBody> verifyPurchase(@Header("token") String token,
                                      @Header("purchasetoken") String purchaseToken,
                                      @Header("product") String product,
                                      @Header("platform") String platform,
                                      @Header("Cookie") String cookie);
}
