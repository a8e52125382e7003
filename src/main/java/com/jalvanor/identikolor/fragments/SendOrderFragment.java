/*
 * Lets the user send an email order for the colors held in the shared KartModel to a chosen shop.
 * onCreateView picks the shop, fills the color pager and wires the shop contact buttons. updateUI
 * and loadShopData then show that shop's controls and details. The send menu item goes through a
 * chain of checks: a registered user, a shop, the order purchase, and a product for every color.
 * When the project has not been saved yet, sendEmail first opens the save dialog. Shop picks and
 * verified purchases come back through onActivityResult and the billing callbacks, which re-enter
 * that same chain.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.Launcher;
import com.jalvanor.identikolor.activities.ShopLocatorActivity;
import com.jalvanor.identikolor.adapters.SendOrderColorsAdapter;
import com.jalvanor.identikolor.db.FavouriteShopDataSource;
import com.jalvanor.identikolor.db.ProjectDataSource;
import com.jalvanor.identikolor.db.ShopDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.decorators.SendOrderColorsDecorator;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.entities.Shop;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.inapp_purchases.IAPManager;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.utils.HUDManager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment raffigurante l'acquisto del prodotto dalla presa colori. Il controllo è svolto
 * permettendo all'utente di scegliere una tra le tinte inserite ed un dei prodotti ad esse collegati.
 */
public class SendOrderFragment extends Fragment implements IAPManager.BillingUpdatesListener, EventListener, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
    /**
     * Argument key under which a caller passes a Shop; when present it takes priority over every
     * other way onCreateView chooses the shop.
     */
    public static final String ARGS = "SendOrderFragment_args";
    /**
     * Shop the order goes to, read by the contact click handlers, the send menu, sendEmail and
     * updateProject; while it is null updateUI hides the shop controls and onPrepareOptionsMenu
     * hides the send item.
     */
    private Shop currentShop;

    private TextView noCurrentShop;

    private DiscreteScrollView pager;
    private SendOrderColorsAdapter colorsAdapter;
    /**
     * Shared singleton holding the colors and current project; it must be set before reloadData,
     * which does nothing while it is null.
     */
    private KartModel model;
    /**
     * Cached in onCreate and used as the Context for data sources, dialogs, toasts and titles for
     * the rest of the fragment's life.
     */
    private Activity activity;
    /**
     * Built with this fragment as its listener, so billing results arrive in the onPurchase
     * callbacks below.
     */
    private IAPManager mIAPManager;
    /**
     * Request codes for startActivityForResult; onActivityResult acts only on CHANGE_SHOP_INTENT
     * and SEND_ORDER_TO_SHOP_INTENT, and only with RESULT_OK.
     */
    private final int EMAIL_INTENT = 121;
    private final int CHANGE_SHOP_INTENT = 131;
    private final int SEND_ORDER_TO_SHOP_INTENT = 141;
    private final int SEND_WEB_ORDER_ACTIVITY = 151;

    private ImageView shopImage;
    private ImageView leftArrow;
    private ImageView rightArrow;

    private TextView shopName;
    private TextView addressTxt;
    private TextView cityTxt;
    private TextView emailTxt;

    private View navigation;
    private View emailTag;
    private View phoneTag;

    private ShopDataSource shopDS;
    private List<Shop> shops;

    /**
     * Kept from onCreateOptionsMenu so that onActivityResult can replay the send item after a shop
     * is picked; it is null until the menu has been created.
     */
    private Menu menuOptions;

    private String currentAttach;

    ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
        mIAPManager = new IAPManager(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.send_order, container, false);

        // Set before reloadData runs, because reloadData skips all adapter setup while the model
        // is null.
        model = KartModel.getInstance();
        shopDS = new ShopDataSource(activity);

        if (getArguments() != null && getArguments().containsKey(ARGS)) {
            currentShop = (Shop) getArguments().get(ARGS);
        }

        pager = mView.findViewById(R.id.pager);
        reloadData();

        noCurrentShop = mView.findViewById(R.id.no_current_shop);

        shopImage = mView.findViewById(R.id.image);
        addressTxt = mView.findViewById(R.id.address);
        cityTxt = mView.findViewById(R.id.city);
        emailTxt = mView.findViewById(R.id.email);
        shopName = mView.findViewById(R.id.shop_name);

        // Shop resolution order is the fragment argument, then the current project's shop, then
        // the stored favourite, then the first shop returned by findShopByBook. If every step
        // fails, currentShop stays null.
        if (currentShop == null) {
            if (model.getCurrentProject() != null && model.getCurrentProject().getShop() != null) {
                currentShop = model.getCurrentProject().getShop();
            } else {
                FavouriteShopDataSource fsDS = new FavouriteShopDataSource(activity);
                String tmpShopID = fsDS.getFavouriteShopId();
                // A stored favourite id of "0" counts as no favourite, so the code falls through
                // to the shop list.
                if (!tmpShopID.equals("0")) {
                    currentShop = shopDS.getById(tmpShopID);
                } else {
                    shops = shopDS.findShopByBook();
                    if (shops.size() > 0) {
                        currentShop = shops.get(0);
                    }
                }
            }
        }

        mView.findViewById(R.id.action_shop_locator).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShopLocatorActivity.class);
                startActivityForResult(intent, CHANGE_SHOP_INTENT);
                activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        navigation = mView.findViewById(R.id.shop_nav);
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For latitude 45.46 and longitude 9.19 this builds
                // google.navigation:q=45.46,9.19. There is no null check here because updateUI
                // hides this view whenever currentShop is null.
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + currentShop.getLatitude() + "," + currentShop.getLongitude()));
                startActivity(navigation);
            }
        });

        emailTag = mView.findViewById(R.id.shop_email);
        emailTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentShop != null && !currentShop.getEmail().isEmpty()) {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("plain/text");
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_info_subject));
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{currentShop.getEmail()});
                    startActivity(Intent.createChooser(email, getString(R.string.email_chooser_title)));
                }
            }
        });

        phoneTag = mView.findViewById(R.id.shop_tel);
        phoneTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentShop != null && !currentShop.getPhone().isEmpty()) {
                    // The character class keeps digits, '+' and '|' and strips everything else, so
                    // "+39 (02) 123-45" dials "+390212345".
                    Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+currentShop.getPhone().replaceAll("[^0-9|\\+]", "")));
                    startActivity(tel);
                }
            }
        });

        // Sets only the visibility of the shop controls; the text and image are filled later by
        // loadShopData from onViewCreated.
        updateUI();

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the text views, so the shopName guard in loadShopData
        // passes.
        loadShopData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the project name as the title each time the fragment resumes.
        setTitle();
    }

    /**
     * Inizializza o ricarica l'adapter per l'elenco colori con i colori inseriti nella presa colori.
     */
    public void reloadData() {
        if (model!=null) {
            List<Color> colors = model.getColorsList();
            // A missing color list becomes an empty one, so the adapter is never built with null.
            if (colors==null)
                colors = new ArrayList<>();
            colorsAdapter = new SendOrderColorsAdapter(colors);
            pager.setAdapter(colorsAdapter);
            pager.addOnItemChangedListener(this);

            // Items away from the centre shrink down to 70% of full size as they scroll.
            pager.setItemTransformer(
                    new ScaleTransformer.Builder()
                            .setMinScale(0.7f)
                            .build());
            pager.addItemDecoration(new SendOrderColorsDecorator());
        }
    }

    @Override
    public void onPurchaseSuccessful(String message) {
        // Implement if you want to do something in case in-app purchase goes ok
    }

    @Override
    public void onPurchaseVerifiedOnline(String productId) {
        // Records the verified product on the stored user information, then resumes the action
        // that the purchase unlocked.
        UserInformationDataSource uiDS = new UserInformationDataSource(activity);
        UserInformation userInformation = uiDS.getInformations();
        userInformation.addProduct(productId);
        executeActionAfterPurchaseVerified(productId);
    }

    @Override
    public void onPurchaseNotVerified(String productId, String message) {
        // Skips the toast when no activity was cached.
        if (activity!=null) {
            HUDManager.makeToast(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPurchaseNotSuccessful(String error) {
        if (activity!=null) {
            HUDManager.makeToast(activity, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menuOptions = menu;
        inflater.inflate(R.menu.send_order, menuOptions);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item is handled here. Its checks run in a fixed order: stored user
        // information, then a chosen shop, then the ability to send orders, then a product for
        // every color. sendEmail runs only when all of them pass, and each failing check opens its
        // own dialog, locator or purchase.
        final int id = item.getItemId();

        if (id == R.id.send_mail) {
            UserInformationDataSource uiDS = new UserInformationDataSource(activity);
            if (uiDS.isInformazionsPresent()) {
                if (currentShop != null) {
                    UserInformation ui = uiDS.getInformations();
                    if (ui.canSendOrders()) {
                        if (checkColorsProducts()) {
                            // The customer name is the first and last name joined by one space; it
                            // is used in the subject and the closing line.
                            sendEmail(ui.getFirstName()+" "+ui.getLastName());
                        } else {
                            CFAlertDialog.Builder builder = new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                    .setTitle(getString(R.string.missing_products))
                                    .setMessage(getString(R.string.choose_product_for_all_colors) + "\n")
                                    .addButton("OK", ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            builder.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground)).show();
                        }
                    } else {
                        // Without the right to send orders, this starts the "order_cube" purchase;
                        // once it is verified online, executeActionAfterPurchaseVerified sends the
                        // email.
                        mIAPManager.initiatePurchaseFlow("order_cube");
                    }
                } else {
                    Intent intent = new Intent(activity, ShopLocatorActivity.class);
                    // Uses SEND_ORDER_TO_SHOP_INTENT so that onActivityResult makes the picked
                    // shop the favourite and then runs this handler again.
                    startActivityForResult(intent, SEND_ORDER_TO_SHOP_INTENT);
                    activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                }
            } else {
                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(activity, R.style.CFAlertDialog_custom)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                        .setTitle(getString(R.string.registered_user_required))
                        .setMessage(getString(R.string.registered_user_required_ask)+"\n")
                        .addButton(getString(R.string.yes_register_login).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent profileActivity = new Intent(activity, Launcher.class);
                                // Starts Launcher with request code 666, which onActivityResult
                                // does not handle.
                                startActivityForResult(profileActivity, 666);
                            }
                        })
                        .addButton(getString(R.string.no).toUpperCase(), ContextCompat.getColor(activity, R.color.colorAccentDark), ContextCompat.getColor(activity, R.color.colorNeutralLight), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialogBackground)).show();
            }
        }

        // Returns the superclass result even when the send item was handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Mostra la voce di invio solo se ci sono colori e un negozio selezionato
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem sendItem = menu.findItem(R.id.send_mail);
        // This runs again after each invalidateOptionsMenu call in updateUI, so the send item's
        // visibility follows both the color list and shop changes.
        if (model.getColorsList() != null && model.getColorsList().size() != 0 && currentShop != null) {
            sendItem.setVisible(true);
        } else {
            sendItem.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Controlla se sono presenti dei prodotti per ogni tinta elencata
     * @return true se sono presenti per ogni colore, false in caso contrario
     */
    private boolean checkColorsProducts() {
        // Stops at the first color without a selected product; an empty list returns true.
        boolean valid = true;
        for (Color color : model.getColorsList()) {
            if (color.getSelectedProduct() == null){
                valid = false;
                break;
            }
        }
        return  valid;
    }

    /**
     * Invia l'ordine al fornitore selezionato tramite email elencando tutti i prodotti inseriti
     */
    private void sendEmail(String customerFullName) {
        if (model.getCurrentProject()==null) {
            SaveProjectDialogFragment dialog = new SaveProjectDialogFragment();
            dialog.show(getChildFragmentManager(), "save_project_dialog");
            // show() only commits a transaction, so it is executed here at once; otherwise
            // getDialog() could still be null when the dismiss listener is attached.
            getChildFragmentManager().executePendingTransactions();
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Calls itself again once the save dialog has saved the project; a dialog
                    // closed without saving leaves the order unsent.
                    if (model.getCurrentProject() != null) sendEmail(customerFullName);
                }
            });
        }else {
            // Stamps the project with the current date and the current shop and saves it before
            // the message is built.
            updateProject();

            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("vnd.android.cursor.dir/email");
            // The recipient is the current shop's email. The subject is the app name, " - ", and
            // order_email_subject formatted with the customer name.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{currentShop.getEmail()});
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.order_email_subject, customerFullName));
            StringBuilder body = new StringBuilder();
            // The opening line formats the shop name and then the project name into
            // order_send_message_text, in that order.
            body.append(String.format(getString(R.string.order_send_message_text), currentShop.getName(), model.getCurrentProject().getName()));
            body.append("\n");

            for (Color color : model.getColorsList()) {
                double qta = 0;
                // A color with no supQta counts as 0, which prints 0.00 on its line.
                if (color.getSupQta() != null) {
                    qta = color.getSupQta();
                }
                // The amount is supQta divided by the product's resa. For example, 25 / 10 = 2.5
                // prints as "2.50", and 10 / 3 prints as "3.33" with HALF_UP rounding to two
                // decimals.
                double cartons = qta / color.getSelectedProduct().getResa();

                DecimalFormat df = new DecimalFormat("0.00");
                df.setRoundingMode(RoundingMode.HALF_UP);

                // Each color becomes one line: product name (code), then the tinta label with the
                // color name (code), then the quantity label with the amount and the product's
                // resa unit, with parts separated by "  -  ".
                body.append(color.getSelectedProduct().getName());
                body.append(" (");
                body.append(color.getSelectedProduct().getCode());
                body.append(")");

                body.append("  -  ");
                body.append(getString(R.string.tinta));
                body.append(": ");
                body.append(color.getName());
                body.append(" (");
                body.append(color.getCode());
                body.append(")");

                body.append("  -  ");
                body.append(getString(R.string.quantity_label));
                body.append(": ");
                body.append(df.format(cartons));
                body.append(" ");
                body.append(color.getSelectedProduct().getResaUnit());
                body.append("\n");
            }

            body.append(getString(R.string.order_saluti)).append("\n");
            body.append(customerFullName);
            email.putExtra(Intent.EXTRA_TEXT, body.toString());
            // Started for result with EMAIL_INTENT, which has no branch in onActivityResult.
            startActivityForResult(Intent.createChooser(email, getString(R.string.chooser_dialog_title)), EMAIL_INTENT);
        }
    }

    /**
     * Aggiorna il progetto corrente con il negozio selezionato. Aggiorna al stesso tempo la data di invio.
     */
    private void updateProject() {
        Project p = model.getCurrentProject();
        p.setSentDate(new Date());
        // The shop is set on the in-memory project before the data source call, which receives the
        // whole project.
        p.setShop(currentShop);
        new ProjectDataSource(activity).setSentDate(p);
    }

    /**
     * Mostra i controlli del negozio prescelto oppure, in caso di assenza di esso,
     * li nasconde e mostra l'avviso di negozio mancante.
     */
    private void updateUI() {
        if (currentShop == null) {
            emailTag.setVisibility(View.GONE);
            phoneTag.setVisibility(View.GONE);
            navigation.setVisibility(View.GONE);
            noCurrentShop.setVisibility(View.VISIBLE);
        } else {
            emailTag.setVisibility(View.VISIBLE);
            phoneTag.setVisibility(View.VISIBLE);
            navigation.setVisibility(View.VISIBLE);
            noCurrentShop.setVisibility(View.GONE);
        }
        // Invalidating the menu reruns onPrepareOptionsMenu, so the send item follows currentShop.
        activity.invalidateOptionsMenu();
    }

    /**
     * Carica l'interfaccia grafica con i dati del negozio prescelto
     */
    private void loadShopData() {
        if (currentShop != null) {
            // Skips filling the views when they are not yet bound, that is, before onCreateView
            // has run.
            if (shopName!=null) {
                shopName.setText(currentShop.getName());
                addressTxt.setText(currentShop.getAddress());
                // A city of "Milano" with province "MI" shows as "Milano (MI)".
                cityTxt.setText(currentShop.getCity() + " (" + currentShop.getProvince() + ")");
                emailTxt.setText(currentShop.getEmail());

                if (currentShop.getImage() != null && !currentShop.getImage().isEmpty()) {
                    // The image file name is resolved inside the app's files directory under
                    // "img"; if that file does not exist, the image view keeps whatever it already
                    // showed.
                    File i = new File(activity.getFilesDir() + File.separator + "img" + File.separator + currentShop.getImage());
                    if (i.exists()) {
                        Uri uri = Uri.parse(i.getAbsolutePath());
                        shopImage.setImageURI(uri);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANGE_SHOP_INTENT && resultCode == Activity.RESULT_OK) {
            // The locator returns the chosen shop as the Serializable extra "shop".
            Shop s = (Shop)data.getExtras().getSerializable("shop");
            // A picked shop becomes the bookmarked favourite only when no shop was set before;
            // otherwise it replaces the current shop and leaves the stored favourite unchanged.
            if (currentShop == null) {
                currentShop = s;
                currentShop.setBookmark(true);
                FavouriteShopDataSource fsDS = new FavouriteShopDataSource(activity);
                fsDS.updateFavouriteShopId(currentShop.getId());
            } else {
                currentShop = s;
            }
            updateUI();
            loadShopData();
        }
        if (requestCode == SEND_ORDER_TO_SHOP_INTENT && resultCode == Activity.RESULT_OK) {
            // Here the picked shop always becomes the stored favourite.
            Shop s = (Shop)data.getExtras().getSerializable("shop");
            currentShop = s;
            currentShop.setBookmark(true);
            FavouriteShopDataSource fsDS = new FavouriteShopDataSource(activity);
            fsDS.updateFavouriteShopId(currentShop.getId());
            updateUI();
            loadShopData();
            // Replays the send item with the shop now set, so the shop check passes and the flow
            // moves on to the purchase and product checks.
            onOptionsItemSelected(menuOptions.findItem(R.id.send_mail));
        }
    }


    /**
     * Setta il titolo dell'activity come il nome del progetto
     */
    protected void setTitle() {
        if (KartModel.getInstance().getCurrentProject()!=null)
            activity.setTitle(KartModel.getInstance().getCurrentProject().getName());
        else
            activity.setTitle("");
    }

    /**
     * Only "order_cube" has an action, which is to send the order under the stored first and last
     * name; any other sku does nothing.
     */
    public void executeActionAfterPurchaseVerified(String sku) {
        switch (sku) {
            case "order_cube":
                UserInformationDataSource uiDS = new UserInformationDataSource(activity);
                UserInformation ui = uiDS.getInformations();
                sendEmail(ui.getFirstName()+" "+ui.getLastName());
                break;
        }
    }

    @Override
    public void onEventDispatch(EventDelegate event) {
        // This event carries the customer name as its attachment, which is cast to String and
        // passed straight to sendEmail.
        if (event.getEventName().equals("CHINA_ORDER_NAME_GIVEN")) {
            sendEmail((String)event.getAttach());
        }
    }

    /**
     * Registered as the pager's item listener in reloadData; a change of the centred color needs
     * no action here.
     */
    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

    }
}
