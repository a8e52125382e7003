/*
 * Reports one color choice to the server as a project log. logColor first re-authorizes the user
 * through RestServices.authorizeService. Only when the response is a single OK
 * LoginServiceResponse does it refresh the user, build one LogProjectRow from the color's selected
 * product and surface quantity, and send it with RestServices.logProject. The handlers for
 * authorization failure and for the log result take no action, so the caller learns nothing of the
 * outcome.
 */
package com.jalvanor.identikolor.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.services.RestServices;
import com.jalvanor.identikolor.services.RunnableBlock;
import com.jalvanor.identikolor.services.request.LogProjectRow;
import com.jalvanor.identikolor.services.response.HistoryAccessServiceResponse;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ColorLogger {

    public static void logColor(final Color c, final UserInformation user) {

        RestServices.authorizeService(new RunnableBlock() {
            @Override
            public void run(Object... params) {
                // Anything other than exactly one LoginServiceResponse, or a status other than OK,
                // ends here with nothing logged.
                if (params.length == 1 && params[0] instanceof LoginServiceResponse) {
                    LoginServiceResponse lResp = (LoginServiceResponse) params[0];

                    if (lResp.getStatus().equals(LoginServiceResponse.Status.OK)) {
                        // This runs before the row is built, so the user.getToken() read later
                        // reflects any change readDataFromLoginResponse made.
                        user.readDataFromLoginResponse(lResp);

                        // This is the success handler for logProject; it checks for an OK
                        // HistoryAccessServiceResponse but does nothing in either case.
                        RunnableBlock completion = new RunnableBlock() {
                            @Override
                            public void run(Object... args) {
                                if (args.length == 1 && args[0] instanceof HistoryAccessServiceResponse) {
                                    HistoryAccessServiceResponse hResp = (HistoryAccessServiceResponse) args[0];

                                    if (hResp.getStatus().equals(HistoryAccessServiceResponse.Status.OK)) {
                                    }
                                }
                            }
                        };

                        RunnableBlock failure = new RunnableBlock() {
                            @Override
                            public void run(Object... args) {
                            }
                        };

                        List<LogProjectRow> pList = new ArrayList<>();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( AppResources.getContext() );
                        // The surface unit text comes from default shared preferences under
                        // sup_um_key; when it is unset, the m2 string is used.
                        String m2Txt = prefs.getString(  AppResources.getContext().getString(R.string.sup_um_key), AppResources.getContext().getString(R.string.m2));

                        LogProjectRow r = new LogProjectRow();
                        r.setFkcolor(c.getId());
                        r.setFkproduct(c.getSelectedProduct() != null ? c.getSelectedProduct().getId() : -1);
                        r.setPaintarea(c.getSupQta() == null ? 0.0 : c.getSupQta().doubleValue());
                        // Amount is the surface divided by getResa, in double division. Example:
                        // supQta 30 with resa 10 gives 3.0. With no product the divisor is 1.0, so
                        // amount equals the surface, and the product id sent is -1.
                        r.setAmount((c.getSupQta() != null ? c.getSupQta().doubleValue(): 0.0) / (  c.getSelectedProduct() != null ? c.getSelectedProduct().getResa() : 1.0));
                        // Both units start at -1 and keep it when nothing matches. The paint area
                        // unit becomes 5 for the m2 string or 6 for yd2. The amount unit becomes 1
                        // for "lt" or 2 for "kg".
                        r.setPaintareaunit(-1);
                        r.setAmountunit(-1);

                        if (m2Txt.equals(AppResources.getContext().getString(R.string.m2))) {
                            r.setPaintareaunit(5);
                        }
                        if (m2Txt.equals(AppResources.getContext().getString(R.string.yd2))) {
                            r.setPaintareaunit(6);
                        }

                        if (c.getSelectedProduct() != null) {
                            if (c.getSelectedProduct().getResaUnit().equals("lt"))
                                r.setAmountunit(1);
                            if (c.getSelectedProduct().getResaUnit().equals("kg"))
                                r.setAmountunit(2);
                        } else {
                            r.setAmountunit(-1);
                        }

                        pList.add(r);


                        // A local wall-clock time is sent alongside the UTC millis and the time
                        // zone offset.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date =  new Date();
                        String now = dateFormat.format(date);

                        RestServices.logProject(completion, failure, user.getToken(),
                                DateUtils.getCurrentUTCTimeMillisAsString(),
                                DateUtils.getLocalTimeZone(),
                                now, pList);

                    }
                }
            }
        }, new RunnableBlock() {
            // This is the authorization failure handler; nothing is sent.
            @Override
            public void run(Object... params) {
            }
        }, user.getEmail(), user.getPasswordSHA1(), user.getToken(), user.getLoginType().getValue(), user.getSocialToken());
    }
}
