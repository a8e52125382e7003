/*
 * Wraps each server call of the app in a static method that builds a new Retrofit client, enqueues
 * one request and reports the outcome through two RunnableBlock callbacks: success receives the
 * response body and error is run with no arguments. Most calls read the saved session id from the
 * default SharedPreferences under the session_key string and send it back, falling back to "" when
 * none is stored. Only the username/password branch of bonjour writes that preference, from the
 * Set-Cookie header, so a login is expected before session-bound calls. The token branch of
 * bonjour falls back to a username/password login when the server reports the session as not
 * authorised.
 */
package com.jalvanor.identikolor.services;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Shop;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.services.request.LogProjectRow;
import com.jalvanor.identikolor.services.request.SendWebOrderProject;
import com.jalvanor.identikolor.services.response.DeleteAccountServiceResponse;
import com.jalvanor.identikolor.services.response.ForgotPasswordServiceResponse;
import com.jalvanor.identikolor.services.response.GetOrdersServiceResponse;
import com.jalvanor.identikolor.services.response.HistoryAccessServiceResponse;
import com.jalvanor.identikolor.services.response.HistoryProjectServiceResponse;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;
import com.jalvanor.identikolor.services.response.RegisterServiceResponse;
import com.jalvanor.identikolor.services.response.SendOrderServiceResponse;
import com.jalvanor.identikolor.services.response.UpdateAccountServiceResponse;
import com.jalvanor.identikolor.utils.AppResources;
import com.jalvanor.identikolor.utils.OSUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds only static methods, and each one creates its own client, so timeouts are set per call: 20
 * seconds for login, account, logging and order calls, 60 seconds for resource and purchase calls.
 */
public class RestServices {

    /**
     * The server's base URL. The system property identikolor.api.url points the app at another
     * server, such as a stand-in on this machine; without it the production URL is used.
     */
    static String baseUrl() {
        return System.getProperty("identikolor.api.url", "https://app.colorservice.example/api/public/");
    }

    /**
     * Registers an account; success gets response.body() for any HTTP response, including error
     * statuses where Retrofit gives a null body, so the callback must handle null; error runs only
     * when the request itself fails, such as with no connection.
     */
    public static void register(final RunnableBlock success, final RunnableBlock error, String spiderbro,
                                String firstName, String lastName, String streetAddress, String city,
                                String zipCode, String state, String email, String password, boolean marketing,
                                boolean profiling,int platform, String socialToken)
    {

        InterfaceAPI api = RestServicesFactory.createRestClient(baseUrl(), 20, 20, 20).create(InterfaceAPI.class);
        // The two consent booleans travel as integers, so marketing true and profiling false are
        // sent as 1 and 0.
        api.register(spiderbro, firstName,  lastName,  streetAddress,  city,  zipCode,  state, email, password, (marketing ? 1: 0), (profiling ? 1: 0), platform, socialToken)
                .enqueue(new Callback<RegisterServiceResponse>() {
                    @Override
                    public void onResponse(Call<RegisterServiceResponse> call, Response<RegisterServiceResponse> response) {
                        success.run(response.body());
                    }

                    @Override
                    public void onFailure(Call<RegisterServiceResponse> call, Throwable t) {
                        // The Throwable is not passed on, so callers cannot tell a timeout from
                        // other transport failures.
                        error.run();
                    }
                });
    }

    /**
     * Logs in and hands a LoginServiceResponse to success. With a null token it logs in by
     * username and password and saves the session cookie; with a token it also sends the saved
     * session id and, if the server answers NO_AUTH or USER_NO_AUTH, calls itself again with a
     * null token, so the caller receives the result of the retried login instead of the refusal.
     */
    public static void bonjour(final RunnableBlock success, final RunnableBlock error, final String username, final String password,final String token  ,int platform ,String socialToken){

        String deviceID = OSUtils.getDeviceID();

        // The OS name and device model are URL-encoded as UTF-8, so a model such as "Model X" is
        // sent as "Model+X"; if encoding throws, the raw text is sent.
        String deviceOS = null;
        try {
            deviceOS = URLEncoder.encode(OSUtils.getSystemName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            deviceOS = OSUtils.getSystemName();
        }
        String deviceOSVersion =  OSUtils.getSystemVersion();

        String deviceModel = null;
        try {
            deviceModel = URLEncoder.encode(OSUtils.getDeviceModel(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            deviceModel = OSUtils.getDeviceModel();
        }
        // If the package lookup fails, the error is logged and versionApp stays null, and the
        // login is still sent with a null app version.
        String versionApp = null;
        try {
            PackageInfo pInfo = AppResources.getContext().getPackageManager().getPackageInfo(AppResources.getContext().getPackageName(), 0);
            versionApp = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("EURO_FORM_APP", e.getMessage());
        }

        if(token == null){

            RestServicesFactory.createRestClient(baseUrl(), 20, 20, 20)
                    .create(InterfaceAPI.class).bonjourWithUserPass(username, password, deviceID, deviceOS, deviceOSVersion, deviceModel, versionApp, platform, socialToken)
                    .enqueue(new Callback<LoginServiceResponse>() {
                        @Override
                        public void onResponse(Call<LoginServiceResponse> call, Response<LoginServiceResponse> response) {
                            // Runs for every HTTP response, even an error status, before success
                            // is called.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).edit();
                            // Stores the raw Set-Cookie header as the session id, replacing any
                            // earlier one; a missing header puts null, which clears the key.
                            editor.putString(AppResources.getContext().getString(R.string.session_key), response.headers().get("Set-Cookie"));
                            // commit writes synchronously, so a call started from inside success
                            // already reads the new session id.
                            editor.commit();
                            success.run(response.body());
                        }

                        @Override
                        public void onFailure(Call<LoginServiceResponse> call, Throwable t) {
                            error.run();
                        }
                    });
        } else {
            // Sends both the token and the saved session id; with nothing stored, the session id
            // is "".
            RestServicesFactory.createRestClient(baseUrl(), 20, 20, 20)
                    .create(InterfaceAPI.class).bonjourWithToken(username, password, token, deviceID, deviceOS, deviceOSVersion,deviceModel, versionApp, PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), ""), platform,socialToken)
                    .enqueue(new Callback<LoginServiceResponse>() {
                        @Override
                        public void onResponse(Call<LoginServiceResponse> call, Response<LoginServiceResponse> response) {
                            // Unlike the other calls, a null body here, as on a non-2xx status, is
                            // reported through error, not success.
                            if(response.body() == null){
                                error.run();
                            } else {
                                // Session no longer valid: log in again with username and password
                                if (response.body().getStatus().equals(LoginServiceResponse.Status.NO_AUTH) || response.body().getStatus().equals(LoginServiceResponse.Status.USER_NO_AUTH)) {
                                    // The retry passes a null token, so it takes the
                                    // username/password branch, which does not check the status
                                    // again; there is at most one retry per call.
                                    RestServices.bonjour(success, error, username, password,null,platform,socialToken);
                                } else {
                                    success.run(response.body());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<LoginServiceResponse> call, Throwable t) {
                            error.run();
                        }
                    });
        }
    }

    /**
     * Adds nothing to bonjour; all arguments are forwarded unchanged.
     */
    public static void authorizeService(final RunnableBlock success, final RunnableBlock error,final String username, final String password,String token,int platform,String socialToken){
        RestServices.bonjour(success, error, username, password,token,platform,socialToken);
    }

    /**
     * Requests a resource by token, file name and type with 60 second timeouts. On a 2xx status
     * the body goes to a DownloadZipFileTask along with all three callbacks and the target file
     * name, so this method itself never calls success; a non-2xx status or a transport failure
     * runs error.
     */
    public static void getResourceWithProgress(final RunnableBlock success,final RunnableBlock error, final RunnableBlock progress,String token, String fileName, String type, final String downloadedFilename){
        Retrofit retrofit = RestServicesFactory.createRestClient(baseUrl(), 60, 60, 60);
        String session_id = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), "");
        retrofit.create(InterfaceAPI.class).getResourceWithProgress(token, fileName, type, session_id)           .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // isSuccessful covers statuses 200 to 299, so a 404 or 500 runs error, even though
                // it carries a body.
                if (response.isSuccessful()) {
                    Log.d("TAG", "INIZIO ORA!");
                    DownloadZipFileTask task = new DownloadZipFileTask(success, error, progress, downloadedFilename);
                    task.execute(response.body());
                }
                else {
                    error.run();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                error.run();
            }
        });

    }

    /**
     * Like getResourceWithProgress, but on a 2xx status the raw ResponseBody goes straight to
     * success, and the callback becomes responsible for reading it.
     */
    public static void getResource(final RunnableBlock success,final RunnableBlock error,String token, String fileName, String type){
        Retrofit retrofit = RestServicesFactory.createRestClient(baseUrl(), 60, 60, 60);
        String session_id = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), "");
        retrofit.create(InterfaceAPI.class).getResource(token, fileName, type, session_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            success.run(response.body());
                        }
                        else {
                            error.run();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        error.run();
                    }

                });
    }

    public static void getResourceTest(final RunnableBlock success,final RunnableBlock error,String token, String type){
        Retrofit retrofit = RestServicesFactory.createRestClient(baseUrl(), 60, 60, 60);
        String session_id = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), "");
        retrofit.create(InterfaceAPI.class).getResourceTest( token, type, session_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        // Same handling as getResource, without a file name.
                        if (response.isSuccessful()) {
                            success.run(response.body());
                        }
                        else {
                            error.run();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        error.run();
                    }

                });
    }

        /**
         * Sends a purchase to the server with the platform fixed as "android" and the saved
         * session id. The interface receives productId, orderId, purchaseToken, an order that
         * differs from this method's parameters, so changes must keep the two in step.
         */
        public static void verifyPurchase(final RunnableBlock success,final RunnableBlock error, String productId, String purchaseToken, String orderId) {
        Retrofit retrofit = RestServicesFactory.createRestClient(baseUrl(), 60, 60, 60);
        String session_id = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), "");
        retrofit.create(InterfaceAPI.class).verifyPurchase(productId, orderId, purchaseToken, "android",session_id).
                enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    success.run(response.body());
                                }
                                else {
                                    error.run();
                                }
                            }
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Logs the failure message before reporting the error, which is
                                // the only failure in this class that is logged.
                                Log.d("IAP", t.getLocalizedMessage());
                                error.run();
                            }

                        });

    }

    /**
     * Needs no session id, since the user is not logged in; as with register, success receives a
     * null body on an error status.
     */
    public static void forgotPassword(final RunnableBlock success, final RunnableBlock error, String email){

        InterfaceAPI api = RestServicesFactory.createRestClient(baseUrl(), 20, 20, 20).create(InterfaceAPI.class);
        api.forgotPassword(email)
                .enqueue(new Callback<ForgotPasswordServiceResponse>() {
                    @Override
                    public void onResponse(Call<ForgotPasswordServiceResponse> call, Response<ForgotPasswordServiceResponse> response) {
                        success.run(response.body());
                    }

                    @Override
                    public void onFailure(Call<ForgotPasswordServiceResponse> call, Throwable t) {
                        error.run();
                    }
                });
    }

    /**
     * Sends the editable profile fields and the user's token from the UserInformation, plus the
     * saved session id; the user must not be null, as every field is read from it.
     */
    public static void updateAccount(final RunnableBlock success, final RunnableBlock error, UserInformation user){

        InterfaceAPI api = RestServicesFactory.createRestClient(baseUrl(), 20, 20, 20).create(InterfaceAPI.class);
        String session_id = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), "");
        api.updateAccount(user.getFirstName(), user.getLastName() , user.getStreetAddress(), user.getCity(), user.getZipCode(), user.getState() , user.getToken(), session_id)
                .enqueue(new Callback<UpdateAccountServiceResponse>() {
                    @Override
                    public void onResponse(Call<UpdateAccountServiceResponse> call, Response<UpdateAccountServiceResponse> response) {
                        success.run(response.body());
                    }

                    @Override
                    public void onFailure(Call<UpdateAccountServiceResponse> call, Throwable t) {
                        error.run();
                    }
                });
    }


    /**
     * Sends only the token and the saved session id; the response body, possibly null, goes to
     * success.
     */
    public static void deleteAccount(final RunnableBlock success, final RunnableBlock error, String token){

        InterfaceAPI api = RestServicesFactory.createRestClient(baseUrl(), 20, 20, 20).create(InterfaceAPI.class);
        String session_id = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), "");
        api.deleteAccount(token, session_id)
                .enqueue(new Callback<DeleteAccountServiceResponse>() {
                    @Override
                    public void onResponse(Call<DeleteAccountServiceResponse> call, Response<DeleteAccountServiceResponse> response) {
                        success.run(response.body());
                    }

                    @Override
                    public void onFailure(Call<DeleteAccountServiceResponse> call, Throwable t) {
                        error.run();
                    }
                });
    }

    /**
     * The timestamp, timezone and date strings are forwarded exactly as given, with no formatting
     * or validation here.
     */
    public static void logAccess(final RunnableBlock success, final RunnableBlock error, String token, String timestamp, String timezone, String date)
    {
        InterfaceAPI api = RestServicesFactory.createRestClient(baseUrl(), 20, 20, 20).create(InterfaceAPI.class);
        String session_id = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), "");
        api.logAccess(token, session_id, timestamp, timezone, date)
                .enqueue(new Callback<HistoryAccessServiceResponse>() {
                    @Override
                    public void onResponse(Call<HistoryAccessServiceResponse> call, Response<HistoryAccessServiceResponse> response) {
                        success.run(response.body());
                    }

                    @Override
                    public void onFailure(Call<HistoryAccessServiceResponse> call, Throwable t) {
                        error.run();
                    }
                });

    }

    public static void logProject(final RunnableBlock success, final RunnableBlock error, String token, String timestamp, String timezone, String date, List<LogProjectRow> rows){

        InterfaceAPI api = RestServicesFactory.createRestClient(baseUrl(), 20, 20, 20).create(InterfaceAPI.class);
        String session_id = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), "");
        // The rows are serialised into one JSON array string, so an empty list is sent as "[]" and
        // a null list as "null".
        api.logProject(token, session_id, timestamp, timezone, date, new Gson().toJson(rows))
                .enqueue(new Callback<HistoryProjectServiceResponse>() {
                    @Override
                    public void onResponse(Call<HistoryProjectServiceResponse> call, Response<HistoryProjectServiceResponse> response) {
                        success.run(response.body());
                    }

                    @Override
                    public void onFailure(Call<HistoryProjectServiceResponse> call, Throwable t) {
                        error.run();
                    }
                });

    }

    /**
     * The project is serialised to a JSON string; with no shop, a null shop id is passed.
     */
    public static void sendWebOrder(final RunnableBlock success, final RunnableBlock error, String token, SendWebOrderProject project, Shop shop) {

        InterfaceAPI api = RestServicesFactory.createRestClient(baseUrl(), 20, 20, 20).create(InterfaceAPI.class);
        String session_id = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), "");
        api.sendWebOrder(token, session_id, new Gson().toJson(project), shop == null ? null : shop.getId())
                .enqueue(new Callback<SendOrderServiceResponse>() {
                    @Override
                    public void onResponse(Call<SendOrderServiceResponse> call, Response<SendOrderServiceResponse> response) {
                        success.run(response.body());
                    }

                    @Override
                    public void onFailure(Call<SendOrderServiceResponse> call, Throwable t) {
                        error.run();
                    }
                });
    }

    public static void getWebOrders(final RunnableBlock success, final RunnableBlock error, String token) {
        InterfaceAPI api = RestServicesFactory.createRestClient(baseUrl(), 20, 20, 20).create(InterfaceAPI.class);
        String session_id = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext()).getString(AppResources.getContext().getString(R.string.session_key), "");
        // The three trailing arguments of getWebOrders are always null from this method.
        api.getWebOrders(token, session_id,null, null, null)
                .enqueue(new Callback<GetOrdersServiceResponse>() {
                    @Override
                    public void onResponse(Call<GetOrdersServiceResponse> call, Response<GetOrdersServiceResponse> response) {
                        success.run(response.body());
                    }

                    @Override
                    public void onFailure(Call<GetOrdersServiceResponse> call, Throwable t) {
                        error.run();
                    }
                });
    }


}
