/*
 * Shows a recap of an order and, when no order is given, sends the current cart project to the web
 * service. If an Order arrives in the arguments, the screen shows that order read-only, with its
 * status colour and rows, and hides the send action. Otherwise it lists the colours of the current
 * KartModel project and offers sending. Sending first re-authorises the stored user and saves the
 * refreshed user data. It then builds a SendWebOrderProject from the project's colours and posts
 * it to the selected shop, or to the project's shop when no shop is selected; each success and
 * failure path dismisses the progress dialog opened for the send.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.SendWebOrderAdapter;
import com.jalvanor.identikolor.adapters.SentWebOrderAdapter;
import com.jalvanor.identikolor.adapters.WebOrderAdapter;
import com.jalvanor.identikolor.db.OrderStatusDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Order;
import com.jalvanor.identikolor.entities.OrderStatus;
import com.jalvanor.identikolor.entities.Shop;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.services.RestServices;
import com.jalvanor.identikolor.services.RunnableBlock;
import com.jalvanor.identikolor.services.request.SendWebOrderProject;
import com.jalvanor.identikolor.services.request.SendWebOrderProjectRow;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;
import com.jalvanor.identikolor.services.response.SendOrderServiceResponse;
import com.jalvanor.identikolor.utils.AppResources;
import com.jalvanor.identikolor.utils.DateUtils;
import com.jalvanor.identikolor.utils.HUDManager;
import com.jalvanor.identikolor.utils.ProgressDialogAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SendWebOrderFragment extends Fragment {
    /**
     * Argument key under which a caller passes an Order to display. The value is read with
     * Bundle.get and cast, so it must be stored as an Order.
     */
    public static String SHOW_THIS_ORDER = "arg";

    private KartModel model;
    private ListView list;
    private WebOrderAdapter adapter;
    private Activity activity;
    /**
     * Null means the screen recaps the current cart project and can send it. Non-null means an
     * already-sent order is shown and sending is hidden.
     */
    private Order order;
    private View emptyPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called, so the send
        // item would not appear.
        setHasOptionsMenu(true);
        activity = getActivity();
        if(getArguments() != null && getArguments().containsKey(SHOW_THIS_ORDER)){
            order = (Order)getArguments().get(SHOW_THIS_ORDER);
        }
        model = KartModel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.activity_send_web_order, container, false);

        emptyPage = result.findViewById(R.id.emptystate_page);

        list = result.findViewById(R.id.project_colors_products_list);
        list.setTextFilterEnabled(false);
        list.setDivider(null);
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);

        TextView projectNameView = result.findViewById(R.id.project_name);

        LinearLayout orderStatusLayout = result.findViewById(R.id.order_status_layout);

        CardView orderStatusContainer =  result.findViewById(R.id.order_status_container);

        TextView orderStatusText = result.findViewById(R.id.order_status_text);

        // The order's numeric status is looked up in the local OrderStatus table, which supplies
        // both the card colour and the description; the text is forced to white to sit on that
        // colour.
        if(order != null){
            projectNameView.setText(order.getProject_name());
            orderStatusLayout.setVisibility(View.VISIBLE);
            int orderStatusValue = order.getStatus();

            OrderStatusDataSource orderStatusDataSource = new OrderStatusDataSource(activity);

            OrderStatus orderStatus = orderStatusDataSource.getOrderStatusByValue(orderStatusValue);

            orderStatusContainer.setCardBackgroundColor(orderStatus.getColor());

            orderStatusText.setTextColor(android.graphics.Color.WHITE);

            orderStatusText.setText(orderStatus.getDesc());
        }else{
            // Without an order, the screen relies on KartModel having a current project; its name
            // is the title shown here.
            projectNameView.setText(model.getCurrentProject().getName());
            orderStatusLayout.setVisibility(View.GONE);
        }

        // The adapter setup runs in a Runnable posted to the UI thread from a new thread, so it
        // runs on the main thread after onCreateView has returned; list and emptyPage are assigned
        // above, before the thread starts.
        Thread mainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLayout();
                        if(order != null){
                            // Sent orders use SentWebOrderAdapter over the order's rows, while the
                            // cart uses SendWebOrderAdapter over the model's colour list.
                            // updateLayout checks the same source as the adapter that is chosen.
                            adapter = new SentWebOrderAdapter(activity, order.getRows());
                        }else{
                            adapter = new SendWebOrderAdapter(activity, model.getColorsList());
                        }
                        list.setAdapter(adapter);
                    }
                });
            }
        });
        mainThread.start();

        return result;
    }

    /**
     * Shows the empty page and hides the list when the source is null or empty; otherwise it does
     * the reverse. The source is the order's rows when an order is present, otherwise the model's
     * colours. Example: an order with 0 rows makes emptyPage VISIBLE and the list GONE.
     */
    private void updateLayout() {
        if(order != null){
            if(order.getRows() != null){
                if(order.getRows().size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }else{
                    emptyPage.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }
            }else{
                emptyPage.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }else{
            if (model.getColorsList() != null) {
                if (model.getColorsList().size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }
            } else {
                emptyPage.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title comes back after another screen changes it.
        activity.setTitle(getString(R.string.send_order_recap));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.send_order, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem sendMail = menu.findItem(R.id.send_mail);
        // Only a cart recap (no order argument) can be sent, so the item is hidden for a sent
        // order.
        sendMail.setVisible(order == null);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_mail) {
            final UserInformationDataSource uids = new UserInformationDataSource(activity);
            final UserInformation user = uids.getInformations();
            final ProgressDialog progressDialog = ProgressDialogAdapter.showProgressDialog(activity, getString(R.string.send_order_title), getString(R.string.sending_order));
            // The send starts with a login call using the stored credentials. Its success callback
            // expects exactly one LoginServiceResponse; any other argument shape is treated as a
            // bad reply.
            RestServices.authorizeService(
                    new RunnableBlock() {
                        @Override
                        public void run(Object... args) {
                            if (args.length == 1 && args[0] instanceof LoginServiceResponse) {
                                LoginServiceResponse r = (LoginServiceResponse) args[0];
                                if (r.getStatus().equals(LoginServiceResponse.Status.OK)) {
                                    // The user is refreshed from the login response and saved
                                    // before sending, because sendWebOrder reads the token from
                                    // this same user object.
                                    user.readDataFromLoginResponse(r);
                                    uids.update(user);
                                    sendWebOrder(user, progressDialog);
                                } else {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // A non-OK login ends the flow; the message shows the login
                                    // status and no order is sent.
                                    HUDManager.makeToast(activity, String.format(getString(R.string.status_returned_sendorder_service), r.getStatus()), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                HUDManager.makeToast(activity, R.string.error_returning_sendorder_service, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new RunnableBlock() {
                        @Override
                        public void run(Object... args) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            HUDManager.makeToast(activity, R.string.error_calling_sendorder_service, Toast.LENGTH_SHORT).show();
                        }
                    },
                    user.getEmail(),
                    user.getPasswordSHA1(),
                    user.getToken(),
                    user.getLoginType().getValue(),
                    user.getSocialToken());
        }
        // Every item, including send, falls through to the superclass result; the send itself
        // finishes later in callbacks.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the order payload from the current project and posts it with the user's token. The
     * success callback pops this screen only on an OK status; other statuses, bad reply shapes and
     * call failures each dismiss the dialog and show a toast.
     */
    private void sendWebOrder(final UserInformation user, final ProgressDialog progressDialog) {
        //SuccessCallback del servizio di invio ordine
        RunnableBlock successCallback = new RunnableBlock() {
            @Override
            public void run(Object... args) {
                if (args.length == 1 && args[0] instanceof SendOrderServiceResponse) {
                    SendOrderServiceResponse r = (SendOrderServiceResponse) args[0];
                    if (r.getStatus().equals(SendOrderServiceResponse.Status.OK)) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        HUDManager.makeToast(activity, getString(R.string.order_sent), Toast.LENGTH_SHORT).show();
                        // After a successful send, the back stack is popped so the user returns to
                        // the previous screen.
                        getFragmentManager().popBackStack();
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // On a rejected order, the message shows the service's error text, not its
                        // status.
                        HUDManager.makeToast(activity, String.format(getString(R.string.status_returned_sendorder_service), r.getError()), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    HUDManager.makeToast(activity, R.string.error_returning_sendorder_service, Toast.LENGTH_SHORT).show();
                }
            }
        };
        //FailureCallback del servizio di invio ordine
        RunnableBlock errorCallback = new RunnableBlock() {
            @Override
            public void run(Object... args) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                HUDManager.makeToast(activity, R.string.error_calling_sendorder_service, Toast.LENGTH_SHORT).show();
            }
        };
        //Creo l'ordine da mandare
        SendWebOrderProject webOrder = new SendWebOrderProject();

        // The local wall-clock time is formatted with the US locale so the digits and pattern do
        // not depend on the device language. It is sent together with the UTC millisecond
        // timestamp and the local time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        webOrder.setDate(sdf.format(new Date()));

        webOrder.setTimestamp(DateUtils.getCurrentUTCTimeMillis());

        webOrder.setTimeoffset(DateUtils.getLocalTimeZone());

        webOrder.setProject_name(KartModel.getInstance().getCurrentProject().getName());

        List<SendWebOrderProjectRow> rows = new ArrayList<>();

        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(AppResources.getContext());
        // The area unit comes from the user preference and falls back to the m2 string when unset.
        // It is compared below as a string to choose the area unit code.
        String units = preference.getString(AppResources.getContext().getString(R.string.sup_um_key), AppResources.getContext().getString(R.string.m2));

        for (Color c : KartModel.getInstance().getCurrentProject().getColors()) {
            SendWebOrderProjectRow r = new SendWebOrderProjectRow();
            r.setUserDescription(c.getUserDescription());
            r.setFkcolor(c.getId());
            r.setFkproduct(c.getSelectedProduct().getId());
            // A colour with no surface quantity is sent with area 0.
            r.setPaintarea(c.getSupQta() == null ? 0 : c.getSupQta());
            // The amount is the area divided by the product's yield (resa). Example: 20 units of
            // area with a resa of 10 gives an amount of 2; a null area gives 0.
            r.setAmount((c.getSupQta() == null ? 0 : c.getSupQta()) / c.getSelectedProduct().getResa());
            // Both unit codes start at -1 and stay -1 when the preference or the product's resa
            // unit matches none of the compared values.
            r.setPaintareaunit(-1);
            r.setAmountunit(-1);
            if (units.equals(AppResources.getContext().getString(R.string.m2))) {
                r.setPaintareaunit(5);
            }
            if (units.equals(AppResources.getContext().getString(R.string.yd2))) {
                r.setPaintareaunit(6);
            }
            // The resa unit is compared with exact, case-sensitive strings; only "lt" and "kg" set
            // an amount unit code.
            if (c.getSelectedProduct().getResaUnit().equals("lt")) {
                r.setAmountunit(1);
            }
            if (c.getSelectedProduct().getResaUnit().equals("kg")) {
                r.setAmountunit(2);
            }
            rows.add(r);
        }
        webOrder.setRows(rows);
        //Chiamo il servizio di invio ordine
        Shop selectedShop = model.getSelectedShop();
        // A shop selected in the model takes priority; otherwise the order goes to the shop stored
        // on the current project.
        RestServices.sendWebOrder(successCallback, errorCallback, user.getToken(), webOrder, selectedShop == null ? model.getCurrentProject().getShop() : selectedShop);
    }

}
