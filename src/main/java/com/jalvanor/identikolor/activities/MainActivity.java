/*
 * Hosts the app's navigation drawer and swaps each screen into the content_frame container. Drawer
 * choices arrive in onNavigationItemSelected, fragments raise named events through
 * onEventDispatch, and results from other activities arrive in onActivityResult; most of these
 * post their fragment transactions to the main looper. The KartModel singleton holds the current
 * project and its dirty flag. That flag decides whether a save prompt comes before logout, before
 * opening the project list or before starting a new project. The stored user read through
 * UserInformationDataSource decides which drawer items and header views are visible, and the
 * stored language is applied to the contexts before the layout is inflated.
 */
package com.jalvanor.identikolor.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.ColorKartAdapter;
import com.jalvanor.identikolor.db.EURODatabaseHelper;
import com.jalvanor.identikolor.db.LanguageDataSource;
import com.jalvanor.identikolor.db.ProjectDataSource;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.entities.DecorativeCategory;
import com.jalvanor.identikolor.entities.Order;
import com.jalvanor.identikolor.entities.Product;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.entities.Shop;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.fragments.AcquireFromCubeFragment;
import com.jalvanor.identikolor.fragments.AcquireFromImageFragment;
import com.jalvanor.identikolor.fragments.DecorativePaintSelectionFragment;
import com.jalvanor.identikolor.fragments.DecorativeProductSelectionFragment;
import com.jalvanor.identikolor.fragments.DecorativeSelectionFragment;
import com.jalvanor.identikolor.fragments.GlobalSearchFragment;
import com.jalvanor.identikolor.fragments.LegalNoticeDialogFragment;
import com.jalvanor.identikolor.fragments.MyOrdersFragment;
import com.jalvanor.identikolor.fragments.OpenCVFragment;
import com.jalvanor.identikolor.fragments.PaintCatalogCategoryPager;
import com.jalvanor.identikolor.fragments.ProductComparisonFragment;
import com.jalvanor.identikolor.fragments.ProductInfoFragment;
import com.jalvanor.identikolor.fragments.ProjectSelectionFragment;
import com.jalvanor.identikolor.fragments.ProjectTabbedFragment;
import com.jalvanor.identikolor.fragments.SaveProjectDialogFragment;
import com.jalvanor.identikolor.fragments.SendWebOrderFragment;
import com.jalvanor.identikolor.fragments.SettingsFragment;
import com.jalvanor.identikolor.fragments.ShopDetailsFragment;
import com.jalvanor.identikolor.fragments.ShopLocatorFragment;
import com.jalvanor.identikolor.fragments.UserProfileFragment;
import com.jalvanor.identikolor.inapp_purchases.IAPManager;
import com.jalvanor.identikolor.interfaces.EventDelegate;
import com.jalvanor.identikolor.interfaces.EventListener;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.OpenCVFragmentSingleton;
import com.jalvanor.identikolor.services.FileType;
import com.jalvanor.identikolor.services.RestServices;
import com.jalvanor.identikolor.services.RunnableBlock;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;
import com.jalvanor.identikolor.utils.ColorLogger;
import com.jalvanor.identikolor.utils.ContextWrapper;
import com.jalvanor.identikolor.utils.FileUtils;
import com.jalvanor.identikolor.utils.HUDManager;
import com.jalvanor.identikolor.utils.LoadingOverlay;
import com.jalvanor.identikolor.utils.PermissionsDelegate;
import com.jalvanor.identikolor.utils.ProgressDialogAdapter;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;

/**
 * The activity registers itself as the listener for drawer item clicks, back stack changes,
 * fragment events, billing results and permission results, so all of these come back into this one
 * class instead of separate handler objects.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener, EventListener, IAPManager.BillingUpdatesListener, ActivityCompat.OnRequestPermissionsResultCallback, ActivityCompat.RequestPermissionsRequestCodeValidator {


    /**
     * Request code used whenever the Launcher activity is started, from the register item and from
     * the registration prompts; onActivityResult reloads the last project and shows home for any
     * result with this code, whatever its result code.
     */
    public static final int LAUNCHER_ACTIVITY = 666;
    ProgressDialog progress;
    /**
     * Drawer toggle on the toolbar; onBackStackChanged switches it between the drawer icon and an
     * up arrow, and in up-arrow mode the click listener set in onCreate pops one back stack entry
     * instead of opening the drawer.
     */
    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TextView userNameTxt;
    private TextView userEmailTxt;
    private View contentMain;
    private TextView pointsBalanceTxt;
    /**
     * One data source kept for the activity's lifetime; refreshMainMenu, loadLastProject and
     * logout all read or delete the stored user through it.
     */
    private UserInformationDataSource usds;
    /**
     * Cached stored user, null when no one is logged in; refreshMainMenu overwrites it on each
     * resume, and showUserProfile, the cube settings item and logout read it.
     */
    private UserInformation user;
    private ImageView userImg;
    private ImageView userImgPlaceholder;
    private Button logoutButton;
    /**
     * Element name that getVersion searches for in version.xml to obtain the bundle version
     * string.
     */
    private final String TAG_BUNDLE_VERSION = "bundle_version";


    /**
     * Request code for SettingsActivity; a result with this code recreates the activity when the
     * settings were flagged as modified.
     */
    private final int SETTINGS_ACTIVITY = 555;
    /**
     * Tag given to both ProjectTabbedFragment and ProjectSelectionFragment commits, so a tag
     * lookup alone does not tell those two screens apart.
     */
    private final String SEND_ORDER_FRAGMENT_TAG = "send_order_fragment_tag";
    /**
     * Default shared preferences, read for the legal notice, stay-awake and modified-settings
     * keys.
     */
    private SharedPreferences preferences;
    private int navigationItemSelected = -1;
    /**
     * Billing manager created in onCreate with this activity as its listener; the cube settings
     * item starts its purchase flow and its results arrive in the onPurchase callbacks below.
     */
    private IAPManager mIAPManager;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after the superclass has written into it, so the view and fragment
        // state it saved is dropped instead of being handed back on recreation.
        outState.clear();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request reports an empty result array; nothing is done then.
        if(grantResults.length <1) return;
        // Results that do not concern the camera permission are ignored before the request code is
        // even checked.
        if (!Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) return;

        switch (requestCode) {
            // Only the camera request code is handled; results with other codes are ignored.
            case PermissionsDelegate.REQUEST_CODE:
                // Looks up the fragment registered under "PaintScene" in the
                // OpenCVFragmentSingleton registry; when none is registered under that key the
                // result is dropped.
                OpenCVFragment fragment = OpenCVFragmentSingleton.getInstance().getFragmentForKey("PaintScene");
                if(fragment != null){
                    fragment.startCVandCapture();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIAPManager = new IAPManager(this, this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Builds a Locale from the stored language's ISO code before setContentView, so the
        // wrapped context is prepared before the layout is inflated; attachBaseContext applies the
        // same locale to the activity's own base context.
        String langShort = new LanguageDataSource(this).getLanguage().getIso();
        Locale locale = new Locale(langShort);
        setApplicationLocale(getApplicationContext(), locale);
        setContentView(R.layout.activity_main);

        contentMain = findViewById(R.id.content_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and its home button is the one the toggle turns into
        // the drawer icon or the up arrow.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // This listener only fires while the drawer indicator is disabled, which
        // onBackStackChanged does whenever the back stack has entries; the arrow then goes back
        // one screen.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().popBackStack();
            }
        });
        // Aligns the toolbar icon with the drawer's current open or closed state.
        toggle.syncState();

        PermissionsDelegate delegate= new PermissionsDelegate(this);
        // Asks for camera permission at startup when it is missing; the answer comes back through
        // onRequestPermissionsResult.
        if(!delegate.hasCameraPermission()) delegate.requestCameraPermission();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header views live in the navigation view's first header; refreshMainMenu fills them, and
        // tapping the name, email or picture opens the profile.
        View header = navigationView.getHeaderView(0);
        userNameTxt = header.findViewById(R.id.user_name);
        userEmailTxt = header.findViewById(R.id.user_mail);
        userImg = header.findViewById(R.id.user_img);
        userImgPlaceholder = header.findViewById(R.id.user_img_placeholder);

        FragmentManager fm = getSupportFragmentManager();
        usds = new UserInformationDataSource(this);
        user = usds.getInformations();

        // Both paths end on the home item; only a fresh start loads the last saved project into
        // KartModel first, while on recreation the kart is left as it is.
        if (savedInstanceState == null) {
            loadLastProject();
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
        } else {
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
        }

        MenuItem registerMenuItem = navigationView.getMenu().findItem(R.id.nav_register);
        // Recolours the register item's title with the dark red color so it stands out among the
        // drawer items.
        setTextColorForMenuItem(registerMenuItem, R.color.mb_red_dark);
        // After recreation the fragment manager may already hold back stack entries, so the toggle
        // is synced once here; the listener registered below only reacts to later changes.
        if(savedInstanceState!=null) onBackStackChanged();
        // Starts unpacking the bundled assets in the background; onCreate does not wait for it to
        // finish.
        extractBundleResources();

        // From here on every back stack change calls onBackStackChanged to switch the toggle icon.
        fm.addOnBackStackChangedListener(this);


        logoutButton = findViewById(R.id.logout_button);
        // refreshMainMenu makes this button visible only while a user is stored, so logout runs
        // with user set. With unsaved kart changes the user chooses between Save, No and Cancel
        // first; a clean kart logs out at once.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(KartModel.getInstance().isDirty()){

                    final  CFAlertDialog.Builder builder = new CFAlertDialog.Builder(MainActivity.this, R.style.CFAlertDialog_custom)
                            .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                            .setTitle(getString(R.string.project_dirty))
                            .setMessage(getString(R.string.project_dirty_ask) + "\n");
                    {
                        builder.addButton( getString(R.string.yes_save).toUpperCase(),
                                ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        final FragmentManager supportFragmentManager = getSupportFragmentManager();
                                        DialogFragment dialog1 = new SaveProjectDialogFragment();
                                        dialog1.show(supportFragmentManager, "save_project_dialog");
                                        // Makes the pending show take effect now, so getDialog
                                        // below returns the created dialog and the dismiss
                                        // listener can be attached to it.
                                        supportFragmentManager.executePendingTransactions();
                                        dialog1.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                // Logout runs whenever the save dialog closes,
                                                // whether or not the project was actually saved in
                                                // it.
                                                logout();
                                            }
                                        });
                                    }
                                }).addButton(getString(R.string.no).toUpperCase(),
                                ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        logout();
                                    }
                                }).addButton(getString(R.string.cancel_label).toUpperCase(),
                                ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.dialogBackground)).show();
                    }
                }
                else
                    logout();

            }
        });
        // Name, email and picture all open the same profile screen; showUserProfile ignores the
        // tap when no user is stored.
        userNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserProfile();
            }
        });
        userEmailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserProfile();
            }
        });
        userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserProfile();
            }
        });
    }


    /**
     * Wraps the whole current title, from index 0 to its length, in a ForegroundColorSpan of the
     * given color resource and sets it back, so the full text is recoloured while the item keeps
     * its id.
     */
    private void setTextColorForMenuItem(MenuItem menuItem, @ColorRes int color){
        SpannableString spanString = new SpannableString(menuItem.getTitle().toString());
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), 0, spanString.length(), 0);

        menuItem.setTitle(spanString);
    }

    private void extractBundleResources() {



        // Creates the img, doc and vid folders on the calling thread before the background task
        // starts.
        createFolders();
        // The task receives the files directory as its single parameter, so files[0] below is that
        // directory.
        new AsyncTask<File, Integer, Void>(){

            @Override
            protected Void doInBackground(File... files) {
                File versionFile = new File(files[0].getAbsolutePath() +  "/version.xml");
                // Extraction runs when the files directory has no version.xml or when isVersionOld
                // reports a different version than the one in the assets; a matching file skips
                // the work, so an unchanged bundle is not unpacked again on every start.
                if(!versionFile.exists() || isVersionOld(versionFile)) {
                    try
                    {
                        // Unpacks _bundle.zip from the assets into the files directory; the
                        // progress callback is left empty, so no progress is reported anywhere.
                        FileUtils.extractAllFile(getAssets().open("_bundle.zip"), files[0].getAbsolutePath(), new FileUtils.CopyFileListener() {

                            @Override
                            public void onByteTransfered(int totalBytesTransferd) {
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        Log.e(getClass().getCanonicalName(), e.getMessage());
                        e.printStackTrace();
                    }
                }
                return null;
            }}.execute(new File[]{getFilesDir()});
    }

    /**
     * Returns true, meaning extract again, when the stored file has no bundle_version text, when
     * its text differs from the asset's version.xml, or when reading either file throws. Only an
     * exact string match returns false; for example a stored "4" against an asset "5" gives true.
     */
    protected boolean isVersionOld(File versionFile) {
        try {
            String versiontoCheck = getVersion(new FileInputStream(versionFile));
            // A stored file whose version cannot be read counts as old.
            if(versiontoCheck == null) return true;
            String currentVersion = getVersion(getAssets().open("version.xml"));
            // equals is called on the stored value, so an asset file without a readable version
            // also yields true here.
            return !versiontoCheck.equals(currentVersion);
        }
        catch (Exception e){
            Log.e(getClass().getName(), e.getMessage() == null? e.getClass().getName() : e.getMessage());
        }
        return true;
    }

    /**
     * Pull-parses the stream and returns the text of the first bundle_version element, or null
     * when no such element has text directly inside it or parsing fails; for example
     * <b><bundle_version>5</bundle_version></b> gives "5". The text is returned as is, whitespace
     * included.
     */
    protected String getVersion(InputStream inputStream){
        String ret = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            // nextTag moves to the root element and the loop starts from that event, so the root
            // itself can also be the bundle_version element.
            parser.nextTag();
            for(int eventType=parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()){
                if(eventType == XmlPullParser.START_TAG && parser.getName().equals(TAG_BUNDLE_VERSION))
                    if(parser.next() == XmlPullParser.TEXT){
                        ret = parser.getText();
                        break;
                    }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage() == null? e.getClass().getName() : e.getMessage());
        }
        finally {
            // A failing close is ignored, so it cannot replace the version already found.
            try{ if(inputStream != null) inputStream.close();} catch (IOException e){}
        }
        return ret;
    }

    private void createFolders() {
        // getFileStreamPath resolves each name inside the app's private files directory, the same
        // directory the bundle is extracted into.
        File targetFolder = getFileStreamPath("img");
        createFolder(targetFolder);
        targetFolder = getFileStreamPath("doc");
        createFolder(targetFolder);
        targetFolder = getFileStreamPath("vid");
        createFolder(targetFolder);
    }

    private void createFolder(File targetFolder) {
        // mkdir creates only the last path element and its result is not checked; a folder that
        // already exists is left alone.
        if(!targetFolder.exists()) targetFolder.mkdir();
    }

    /**
     * Loads into KartModel the project that ProjectDataSource.getByDate returns for the stored
     * user and marks the kart clean, because it matches what is stored. Nothing happens without a
     * stored user or when KartModel already has a current project, so an open project is not
     * replaced here.
     */
    public void loadLastProject(){
        //get latest info
        if(user==null) user = usds.getInformations();
        if(user!=null && KartModel.getInstance().getCurrentProject()==null) { //user is present but karmodel is empty (project not loaded)
            Project lastProject = new ProjectDataSource(this).getByDate(user);
            if (lastProject != null) {
                //load colors in karmodel and name displayed
                KartModel.getInstance().setColorsList(lastProject.getColors());
                KartModel.getInstance().setCurrentProject(lastProject);
                KartModel.getInstance().setDirty(false);
            }
        }
    }

    private void showUserProfile() {
        if (user != null) {
            // Posting lets the current click finish before the drawer closes and the content is
            // replaced. The profile goes on the back stack, so Back returns to the previous screen
            // and the toggle shows the up arrow meanwhile.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);

                    FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                    fragTransaction.replace(R.id.content_frame, new UserProfileFragment());
                    fragTransaction.addToBackStack(null);
                    fragTransaction.commit();
                }

            });
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first. With an empty back stack, any top-level screen other
        // than home returns to home and home asks before finishing; with entries the default
        // behaviour pops the top one.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if(getSupportFragmentManager().getBackStackEntryCount()==0){
                if(!(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProjectTabbedFragment)){
                    navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                    FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                    // Home is committed without a back stack entry, so the next Back on it reaches
                    // the exit prompt.
                    fragTransaction.replace(R.id.content_frame, new ProjectTabbedFragment(), SEND_ORDER_FRAGMENT_TAG);
                    fragTransaction.commit();
                }
                else {
                    final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this, R.style.CFAlertDialog_custom)
                            .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                            .setTitle(getString(R.string.exit_confirmation_title))
                            .setMessage(getString(R.string.exit_confirmation_msg) + "\n");
                    {
                        builder.addButton(getString(R.string.YES_label).toUpperCase(),
                                ContextCompat.getColor(this, R.color.colorAccentDark),
                                ContextCompat.getColor(this, R.color.colorNeutralLight),
                                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Finishes only this activity after the user confirms.
                                        finish();
                                    }
                                }).addButton(getString(R.string.NO_Label).toUpperCase(),
                                ContextCompat.getColor(this, R.color.colorAccentDark),
                                ContextCompat.getColor(this, R.color.colorNeutralLight),
                                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setBackgroundColor(ContextCompat.getColor(this, R.color.dialogBackground)).show();
                    }
                }
            }
            else
                super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The legal notice dialog is shown on every start until the accept key in default
        // preferences is true; this method only reads that key and never sets it.
        boolean isLegalNoticeAccepted = preferences.getBoolean(getString(R.string.legal_notice_accept_key), false);
        if (!isLegalNoticeAccepted) {
            LegalNoticeDialogFragment fragment = new LegalNoticeDialogFragment();
            // Show the dialog.
            fragment.show(getSupportFragmentManager(), "legal_notice_fragment");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored user each time the activity comes to the front, so changes made
        // while another activity was in front show up in the header and drawer.
        refreshMainMenu();
        // Keeps the screen on while the activity is in front if the stay-awake preference is set;
        // onPause clears the flag under the same condition.
        if(preferences.getBoolean(getString(R.string.stay_awake_key), false)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }



    @Override
    protected void onPause() {
        if(preferences.getBoolean(getString(R.string.stay_awake_key), false)) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing the drawer and clearing the stack happen immediately, before the posted work
        // below picks the new screen.
        drawer.closeDrawer(GravityCompat.START);
        // With a null name this pops every back stack entry, so each drawer choice starts from an
        // empty stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        final int id = item.getItemId();

        // The choice runs in a posted Runnable, so it executes after this callback returns; its
        // commits are queued after the pop above and land on an empty back stack.
        Handler uiLooperHandler = new Handler();
        uiLooperHandler.post(new Runnable() {
            @Override
            public void run() {

                final FragmentManager fm = getSupportFragmentManager();

                if (id == R.id.nav_register) {
                    // The register item is not checked; the result returns through
                    // onActivityResult with LAUNCHER_ACTIVITY, which shows home.
                    Intent intent = new Intent(MainActivity.this, Launcher.class);
                    startActivityForResult(intent, LAUNCHER_ACTIVITY);

                } else if (id == R.id.nav_home) {
                    item.setChecked(true);
                    // The loading overlay is shown before the home fragment replaces the content.
                    LoadingOverlay.getInstance().show(MainActivity.this);
                    FragmentTransaction ftt = fm.beginTransaction();
                    ftt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ftt.replace(R.id.content_frame, new ProjectTabbedFragment(), SEND_ORDER_FRAGMENT_TAG);
                    ftt.commit();
                } else if (id == R.id.nav_projects) {
                    item.setChecked(true);
                    // Unsaved kart changes trigger a three-way prompt: Save first requires a
                    // stored user, No opens the list directly and Cancel stays put. The item was
                    // already checked above, even if the user cancels.
                    if(KartModel.getInstance().isDirty()){
                        final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(MainActivity.this, R.style.CFAlertDialog_custom)
                                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                .setTitle(getString(R.string.project_dirty))
                                .setMessage(getString(R.string.project_dirty_ask) + "\n");
                        {
                            builder.addButton( getString(R.string.yes_save).toUpperCase(),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                    CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            UserInformationDataSource uids = new UserInformationDataSource(MainActivity.this);
                                            // Saving needs stored user information; without it the
                                            // user is offered registration instead, and the
                                            // project list is not opened on either answer.
                                            if(!uids.isInformazionsPresent()){
                                                final CFAlertDialog.Builder builder1 = new CFAlertDialog.Builder(MainActivity.this, R.style.CFAlertDialog_custom)
                                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                                        .setTitle(getString(R.string.registered_user_required))
                                                        .setMessage(getString(R.string.registered_user_required_ask) + "\n");
                                                {
                                                    builder1.addButton( getString(R.string.yes_register_login).toUpperCase(),
                                                            ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                                            ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                                            CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    Intent intent = new Intent(MainActivity.this, Launcher.class);
                                                                    startActivityForResult(intent, LAUNCHER_ACTIVITY);
                                                                }
                                                            }).addButton(getString(R.string.no).toUpperCase(),
                                                            ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                                            ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                                            CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();

                                                                }
                                                            }).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.dialogBackground)).show();
                                                }
                                            }
                                            else {
                                                final FragmentManager supportFragmentManager = getSupportFragmentManager();
                                                DialogFragment dialog1 = new SaveProjectDialogFragment();
                                                dialog1.show(supportFragmentManager, "save_project_dialog");
                                                // As in the logout flow, this makes getDialog
                                                // non-null so the dismiss listener can be set; the
                                                // list then opens whenever the save dialog closes,
                                                // saved or not.
                                                supportFragmentManager.executePendingTransactions();
                                                dialog1.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                        openProjectsList(fm);
                                                    }
                                                });
                                            }
                                        }
                                    }).addButton(getString(R.string.no).toUpperCase(),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                    CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            openProjectsList(fm);
                                        }
                                    }).addButton(getString(R.string.cancel_label).toUpperCase(),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                    CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.dialogBackground)).show();
                        }
                    }
                    else
                        openProjectsList(fm);
                } else if (id == R.id.nav_new_project) {
                    item.setChecked(true);
                    // Same prompt as for the project list, but every accepted path ends in
                    // startNewProject, which empties the kart.
                    if(KartModel.getInstance().isDirty()){
                        final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(MainActivity.this, R.style.CFAlertDialog_custom)
                                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                .setTitle(getString(R.string.project_dirty))
                                .setMessage(getString(R.string.project_dirty_ask) + "\n");
                        {
                            builder.addButton( getString(R.string.yes_save).toUpperCase(),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                    CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            UserInformationDataSource uids = new UserInformationDataSource(MainActivity.this);
                                            if(!uids.isInformazionsPresent()){
                                                final CFAlertDialog.Builder builder1 = new CFAlertDialog.Builder(MainActivity.this, R.style.CFAlertDialog_custom)
                                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                                        .setTitle(getString(R.string.registered_user_required))
                                                        .setMessage(getString(R.string.registered_user_required_ask) + "\n");
                                                {
                                                    builder1.addButton( getString(R.string.yes_register_login).toUpperCase(),
                                                            ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                                            ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                                            CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    Intent intent = new Intent(MainActivity.this, Launcher.class);
                                                                    startActivityForResult(intent, LAUNCHER_ACTIVITY);
                                                                }
                                                            }).addButton(getString(R.string.no).toUpperCase(),
                                                            ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                                            ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                                            CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();

                                                                }
                                                            }).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.dialogBackground)).show();
                                                }
                                            }
                                            else {
                                                final FragmentManager supportFragmentManager = getSupportFragmentManager();
                                                DialogFragment dialog1 = new SaveProjectDialogFragment();
                                                dialog1.show(supportFragmentManager, "save_project_dialog");
                                                supportFragmentManager.executePendingTransactions();
                                                dialog1.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                        startNewProject(fm);
                                                    }
                                                });
                                            }
                                        }
                                    }).addButton(getString(R.string.no).toUpperCase(),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                    CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            startNewProject(fm);
                                        }
                                    }).addButton(getString(R.string.cancel_label).toUpperCase(),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                    CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.dialogBackground)).show();
                        }
                    }
                    else
                        startNewProject(fm);
                } else if (id == R.id.nav_shop_locator) {
                    item.setChecked(true);
                    FragmentTransaction ftt = fm.beginTransaction();
                    ftt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ftt.replace(R.id.content_frame, new ShopLocatorFragment());
                    ftt.commit();
                } else if (id == R.id.nav_my_orders) {
                    item.setChecked(true);
                    FragmentTransaction ftt = fm.beginTransaction();
                    ftt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ftt.replace(R.id.content_frame, new MyOrdersFragment());
                    ftt.commit();
                } else if (id == R.id.nav_download_test_db) {
                    item.setChecked(true);
                    UserInformationDataSource uids = new UserInformationDataSource(MainActivity.this);
                    // Uses the stored user or, when none is stored, the guest user; a missing or
                    // empty database name ends the Runnable with the item checked and nothing
                    // downloaded. refreshMainMenu hides this item in both of its branches.
                    final UserInformation user_ = uids.isInformazionsPresent() ? uids.getInformations() : uids.getGuestUser();
                    if (user_.getDbName() == null || user_.getDbName().equals("")) return;
                    final ProgressDialog progress = ProgressDialogAdapter.showFullscreenProgress(MainActivity.this);
                    // The success callback expects exactly one LoginServiceResponse. An OK status
                    // refreshes user_ from it and chains downloadDB, which takes over dismissing
                    // the progress dialog; every other outcome dismisses the dialog here and shows
                    // a toast.
                    RestServices.authorizeService(new RunnableBlock() {
                        @Override
                        public void run(Object... params) {
                            if (params.length == 1 && params[0] instanceof LoginServiceResponse) {
                                LoginServiceResponse loginSRObj = (LoginServiceResponse) params[0];
                                if (loginSRObj.getStatus().equals(LoginServiceResponse.Status.OK)) {
                                    user_.readDataFromLoginResponse(loginSRObj);
                                    downloadDB(progress, user_);
                                } else {
                                    if (progress.isShowing()) progress.dismiss();
                                    // The returned status is formatted into the toast text so the
                                    // user sees which status came back.
                                    HUDManager.makeToast(MainActivity.this, String.format(getString(R.string.status_returned_getresource_service), loginSRObj.getStatus()), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (progress.isShowing()) progress.dismiss();
                                HUDManager.makeToast(MainActivity.this, R.string.error_returning_getresource_service, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new RunnableBlock() {
                        // Second block handles a failed call; it also closes the progress dialog
                        // before showing the error.
                        @Override
                        public void run(Object... objects) {
                            if (progress.isShowing()) progress.dismiss();
                            HUDManager.makeToast(MainActivity.this, R.string.error_calling_getresource_service, Toast.LENGTH_SHORT).show();
                        }
                    }, user_.getEmail(), user_.getPasswordSHA1(), user_.getToken(), user_.getLoginType().getValue(), user_.getSocialToken());

                } else if (id == R.id.nav_cube_settings) {
                    // A stored user who can send orders opens cube settings; any other stored user
                    // starts the purchase of "order_cube", and onPurchaseVerifiedOnline opens the
                    // same screen once that purchase is verified. Without a stored user the
                    // registration prompt appears.
                    if (user != null) {
                        if (user.canSendOrders()) {
                            item.setChecked(true);
                            goToCubeSettings();
                        } else
                            mIAPManager.initiatePurchaseFlow("order_cube");
                    } else {

                        CFAlertDialog.Builder builder1 = new CFAlertDialog.Builder(MainActivity.this, R.style.CFAlertDialog_custom)
                                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                .setTitle(getString(R.string.registered_user_required))
                                .setMessage(getString(R.string.registered_user_required_ask) + "\n");
                        {
                            builder1.addButton( getString(R.string.yes_save).toUpperCase(),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                    CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(MainActivity.this, Launcher.class);
                                            startActivityForResult(intent, LAUNCHER_ACTIVITY);

                                        }
                                    }).addButton(getString(R.string.no).toUpperCase(),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorAccentDark),
                                    ContextCompat.getColor(MainActivity.this, R.color.colorNeutralLight),
                                    CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    }).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.dialogBackground)).show();
                        }
                    }

                } else if (id == R.id.nav_settings) {
                    item.setChecked(true);
                    // Started for a result so onActivityResult can recreate the activity when
                    // settings were changed.
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivityForResult(intent, SETTINGS_ACTIVITY);
                }
            }
        });

        // Returning true tells the navigation view the click was handled; the checked state itself
        // is set per branch inside the Runnable.
        return true;
    }

    /**
     * Downloads the archive, extracts it into the files directory and replaces the database with
     * the jalvanor.db it contains. The progress dialog is dismissed on every outcome.
     */
    public void downloadDB(final ProgressDialog progress, final UserInformation user) {
        // First block receives the server response, second handles a failed call; the request
        // carries the user's token and the name of FileType.DB.
        RestServices.getResourceTest(new RunnableBlock() {
            @Override
            public void run(Object... args) {
                // Anything other than a single ResponseBody ends with the error_returning toast
                // and no file written.
                if (args.length == 1 && args[0] instanceof ResponseBody) {
                    ResponseBody server_response = (ResponseBody) args[0];
                    // The archive is written to jalvanor.zip in the files directory, overwriting
                    // any earlier download.
                    File targetFile = new File(getFilesDir() + File.separator + "jalvanor.zip");
                    if (writeResponseBodyToFile(server_response, targetFile)) {
                        try {
                            // The whole archive is unpacked into the files directory. If it holds
                            // no jalvanor.db, opening the stream below throws and the catch shows
                            // the error toast.
                            FileUtils.extractAllFile(new FileInputStream(targetFile), getFilesDir().getAbsolutePath(), new FileUtils.CopyFileListener() {
                                @Override
                                public void onByteTransfered(int byteTransfered) {
                                }
                            });
                            File newDB = new File(getFilesDir() + File.separator + "jalvanor.db");
                            FileInputStream dbInputStream = new FileInputStream(newDB);
                            // Streams the extracted database into
                            // EURODatabaseHelper.updateDatabase, then deletes the extracted file;
                            // the downloaded zip itself stays in the files directory.
                            EURODatabaseHelper.getInstance(MainActivity.this).updateDatabase(dbInputStream);
                            newDB.delete();

                            // The refreshed user is written back only when a stored user exists,
                            // so a guest's refreshed data is not saved.
                            UserInformationDataSource uids = new UserInformationDataSource(MainActivity.this);
                            if (uids.isInformazionsPresent())
                                uids.update(user);


                            Toast.makeText(MainActivity.this, R.string.update_successfully_msg, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            HUDManager.makeToast(MainActivity.this, R.string.error_returned_getresource_service, Toast.LENGTH_SHORT).show();
                        }
                    } else HUDManager.makeToast(MainActivity.this, R.string.error_returned_getresource_service, Toast.LENGTH_SHORT).show();
                } else HUDManager.makeToast(MainActivity.this, R.string.error_returning_getresource_service, Toast.LENGTH_SHORT).show();
                // Reached after every branch of the success block, so the progress dialog also
                // closes after the error toasts.
                if (progress.isShowing()) progress.dismiss();
            }
        }, new RunnableBlock() {
            @Override
            public void run(Object... objects) {
                if (progress.isShowing()) progress.dismiss();
                HUDManager.makeToast(MainActivity.this, R.string.error_calling_getresource_service, Toast.LENGTH_SHORT).show();
            }
        }, user.getToken(), FileType.DB.toString());
    }

    // write response body to file
    private boolean writeResponseBodyToFile(ResponseBody body, File targetFile) {
        // Copies the body into targetFile in 4096-byte chunks, replacing the file's content; for
        // example a 10000-byte body is read as 4096, 4096 and 1808 bytes, then -1 ends the loop.
        // Returns true only after a full copy and flush, and false when reading or writing throws.
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(targetFile);
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1)
                        break;
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // If closing throws, the outer catch takes it and the method returns false even
                // after a complete copy, because an exception raised in finally replaces the
                // pending return.
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
        } catch (IOException e) {
        }
        return false;
    }

    private void goToCubeSettings() {
        // Cube settings go on the back stack, so Back returns to the screen that opened them; it
        // is opened from the drawer and after a verified purchase.
        FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
        ftt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ftt.replace(R.id.content_frame, new SettingsFragment());
        ftt.addToBackStack(null);
        ftt.commit();
    }

    private void startNewProject(FragmentManager fm) {
        // Empties the kart and marks it clean without asking; callers show any save prompt before
        // calling this.
        KartModel.getInstance().emptyKart();
        KartModel.getInstance().setDirty(false);
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

        FragmentTransaction ftt = fm.beginTransaction();
        ftt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ftt.replace(R.id.content_frame, new ProjectTabbedFragment(), SEND_ORDER_FRAGMENT_TAG);
        ftt.commit();
    }

    private void openProjectsList(FragmentManager fm) {
        // The project list replaces the content without a back stack entry, so Back from it goes
        // through onBackPressed, which returns to home.
        FragmentTransaction ftt = fm.beginTransaction();
        ftt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ftt.replace(R.id.content_frame, new ProjectSelectionFragment(), SEND_ORDER_FRAGMENT_TAG);
        ftt.commit();
    }

    @Override
    public void onBackStackChanged() {
        // When the back stack changes, invalidate the toggle state.
        boolean hasBackStack = getSupportFragmentManager().getBackStackEntryCount() > 0;
        // With entries on the stack the drawer indicator is disabled and the up arrow shows; with
        // none the drawer icon comes back.
        toggle.setDrawerIndicatorEnabled(!hasBackStack);
        toggle.syncState();
    }

    /**
     * Each block compares the event name with an exact, case-sensitive equals, and unknown names
     * fall through without effect. Most blocks post their work to the main looper so the fragment
     * that raised the event finishes its callback first; show_paint_calculato and on_user_updated
     * run synchronously.
     */
    @Override
    public void onEventDispatch(final EventDelegate event) {

        if (event.getEventName().equals("on_new_selected")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    KartModel.getInstance().emptyKart();
                    KartModel.getInstance().setDirty(false);
                    navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                    final FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ftt = fm.beginTransaction();
                    // Uses add rather than replace, so the new home fragment is placed over what
                    // content_frame already holds, with no back stack entry.
                    ftt.add(R.id.content_frame, new ProjectTabbedFragment(), SEND_ORDER_FRAGMENT_TAG);
                    ftt.commit();
                }
            });

        }
        if (event.getEventName().equals("on_open_project_from_home")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    final FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ftt = fm.beginTransaction();
                    Fragment fragment = new ProjectSelectionFragment();
                    Bundle bundle = new Bundle();
                    // Passes true and adds the list without a back stack entry; on_open_project
                    // below passes false, replaces the content and adds a back stack entry.
                    bundle.putBoolean("ProjectSelectionFragment_arg", true);
                    fragment.setArguments(bundle);
                    ftt.add(R.id.content_frame, fragment);
                    ftt.commit();
                }
            });

        }
        if (event.getEventName().equals("on_open_project")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    final FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ftt = fm.beginTransaction();
                    ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    Fragment fragment = new ProjectSelectionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ProjectSelectionFragment_arg", false);
                    fragment.setArguments(bundle);
                    ftt.replace(R.id.content_frame, fragment);
                    ftt.addToBackStack(null);
                    ftt.commit();
                }
            });

        }
        if (event.getEventName().equals("on_project_selected")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The attachment must be a non-null Boolean, since unboxing null throws. True
                    // shows home; false calls onBackPressed, which pops back to the screen that
                    // opened the list.
                    if((Boolean)event.getAttach()){
                        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

                        final FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ftt = fm.beginTransaction();
                        ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                        ftt.replace(R.id.content_frame, new ProjectTabbedFragment(), SEND_ORDER_FRAGMENT_TAG);
                        ftt.commit();
                    }
                    else onBackPressed();
                }
            });
        }
        if (event.getEventName().equals("Acquire_from_cube")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
                    ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    ftt.replace(R.id.content_frame, new AcquireFromCubeFragment());
                    ftt.addToBackStack(null);
                    ftt.commit();
                }
            });
        }
        if (event.getEventName().equals("Acquire_from_image")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
                    ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    ftt.replace(R.id.content_frame, new AcquireFromImageFragment());
                    ftt.addToBackStack(null);
                    ftt.commit();
                }
            });

        }
        if (event.getEventName().equals("Acquire_from_catalog")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
                    ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    PaintCatalogCategoryPager paintCatalogCategoryPagerFragment = new PaintCatalogCategoryPager();
                    // The optional attachment is an array of a ColorGrid and an Integer index; the
                    // int cast unboxes that Integer. Without it the pager opens with no arguments.
                    if(event.getAttach()!=null && event.getAttach() instanceof Object[]){
                        Object[] objects = (Object[]) event.getAttach();
                        ColorGrid colorGrid = (ColorGrid) objects[0];
                        int index = (int) objects[1];
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(PaintCatalogCategoryPager.COLORGRID, colorGrid);
                        bundle.putInt(PaintCatalogCategoryPager.SELECTEDCOLOR, index);
                        paintCatalogCategoryPagerFragment.setArguments(bundle);
                    }
                    ftt.replace(R.id.content_frame, paintCatalogCategoryPagerFragment);
                    ftt.addToBackStack(null);
                    ftt.commit();
                }
            });

        }
        if (event.getEventName().equals("ACQUIRE_FROM_DECORATIVE_CATALOG")) {
            // The overlay is shown synchronously, before the posted transaction runs.
            LoadingOverlay.getInstance().show(this);
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
                    ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    ftt.replace(R.id.content_frame, new DecorativeSelectionFragment());
                    ftt.addToBackStack(null);
                    ftt.commit();

                }
            });
        }
        if (event.getEventName().equals("on_decorative_category_choosen")) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
                    DecorativeProductSelectionFragment decorativeProductSelectionFragment = new DecorativeProductSelectionFragment();
                    Bundle args = new Bundle();
                    // The guard controls only the fragment argument; the shared-element line below
                    // casts the attachment to DecorativeCategory and the source to ImageView
                    // without a check.
                    if (event.getAttach() != null && event.getAttach() instanceof DecorativeCategory) {
                        DecorativeCategory category = (DecorativeCategory) event.getAttach();
                        args.putSerializable(DecorativeProductSelectionFragment.CATEGORY, category);
                    }
                    decorativeProductSelectionFragment.setArguments(args);
                    ftt.replace(R.id.content_frame, decorativeProductSelectionFragment);
                    ftt.addToBackStack(null);
                    // Reordering lets the manager optimise the transaction, which shared-element
                    // transitions between fragments rely on.
                    ftt.setReorderingAllowed(true);
                    // The transition name is built from the category id, for example id 7 gives
                    // "dec_cat_transition_7"; the tapped image view and the destination's view
                    // must use the same name for the transition to match.
                    ftt.addSharedElement((ImageView)event.getSource(), "dec_cat_transition_"+((DecorativeCategory)event.getAttach()).getId());
                    ftt.commit();
                }
            });

        }
        if (event.getEventName().equals("on_decorative_product_choosen")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
                    ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    DecorativePaintSelectionFragment colorFragment = new DecorativePaintSelectionFragment();
                    Bundle bundle = new Bundle();
                    if (event.getAttach() != null && event.getAttach() instanceof Object[]) {
                        Object[] attach = (Object[]) event.getAttach();
                        // Two attachment shapes are accepted: a category with a product, or a
                        // product with an int color id.
                        if (attach[0] instanceof DecorativeCategory) {
                            DecorativeCategory category = (DecorativeCategory) attach[0];
                            Product product = (Product) attach[1];

                            bundle.putSerializable("category", category);
                            bundle.putSerializable("product", product);
                            // The source must be a Fragment; it becomes the target of the colour
                            // screen with request code 444.
                            colorFragment.setTargetFragment((Fragment) event.getSource(), 444);
                        } else {
                            Product product = (Product) attach[0];
                            int colorId = (int) attach[1];

                            bundle.putSerializable("product", product);
                            bundle.putInt("colorid", colorId);
                        }
                    }
                    colorFragment.setArguments(bundle);
                    ftt.replace(R.id.content_frame, colorFragment);
                    ftt.addToBackStack(null);
                    ftt.commit();

                }
            });
        }

        // Runs synchronously and needs an attachment of exactly two items, a Color and a
        // WeakReference to its list adapter; any other shape shows nothing.
        if (event.getEventName().equals("show_paint_calculato") && event.getAttach() != null && event.getAttach() instanceof Object[]) {
            Object[] objects = (Object[]) event.getAttach();
            if (objects.length == 2 && objects[0] instanceof Color && objects[1] instanceof WeakReference) {
                final Color color = (Color) objects[0];
                final WeakReference weakColorKartAdapater = (WeakReference) objects[1];
                LayoutInflater li = LayoutInflater.from(MainActivity.this);
                View promptsView = li.inflate(R.layout.qta_prompt, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);

                // set the quantity prompt layout to alertdialog builder
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = promptsView.findViewById(R.id.sup_qta);
                // Pre-fills the field with the colour's current quantity when it has one.
                if (color.getSupQta() != null)
                    userInput.setText(color.getSupQta().toString());
                TextView um = promptsView.findViewById(R.id.um);
                // The unit label comes from the surface unit preference, falling back to the m2
                // string.
                um.setText(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(getString(R.string.sup_um_key), getString(R.string.m2)));
                alertDialogBuilder.setTitle(R.string.sup_qta)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm_label,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        // Parses the input as a double, for example "12.5" gives
                                        // 12.5; empty or unparsable text such as "12,5" throws,
                                        // the field is cleared and the stored quantity stays
                                        // unchanged while the dialog closes.
                                        String newQtaS = userInput.getText().toString();
                                        try {
                                            Double newQta = Double.parseDouble(newQtaS);
                                            color.setSupQta(newQta);
                                            // A new quantity marks the kart dirty, so later
                                            // navigation asks whether to save.
                                            KartModel.getInstance().setDirty(true);
                                            UserInformationDataSource uids = new UserInformationDataSource(MainActivity.this);
                                            UserInformation user = uids.isInformazionsPresent() ? uids.getInformations() : uids.getGuestUser();
                                            ColorLogger.logColor(color, user);
                                            // The list is refreshed through the adapter the weak
                                            // reference points to.
                                            if (weakColorKartAdapater != null)
                                                ((ColorKartAdapter) weakColorKartAdapater.get()).notifyDataSetChanged();
                                        } catch (NumberFormatException e) {
                                            userInput.setText("");
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(R.string.cancel_label,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

        }

        if (event.getEventName().equals("on_colordb_choosen")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    Color selectedColor = (Color) event.getAttach();
                    // A ColorKartAdapter source opens the product comparison for that colour; any
                    // other source adds the colour to the kart directly.
                    if (event.getSource() instanceof ColorKartAdapter) {
                        FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
                        ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("color", selectedColor);
                        ProductComparisonFragment bpcs = new ProductComparisonFragment();
                        bpcs.setArguments(bundle);
                        ftt.replace(R.id.content_frame, bpcs);
                        ftt.addToBackStack(null);
                        ftt.commit();
                    } else {
                        // The colour is added unchecked and logged with the stored user or the
                        // guest.
                        selectedColor.setChecked(false);
                        KartModel.getInstance().addColor(selectedColor);
                        UserInformationDataSource dataSource = new UserInformationDataSource(MainActivity.this);
                        UserInformation user = dataSource.isInformazionsPresent() ? dataSource.getInformations() : dataSource.getGuestUser();
                        ColorLogger.logColor(selectedColor, user);
                        // Re-dispatches on_product_for_color_choosen to this method; its source is
                        // the Runnable, and that block does not read the source.
                        EventDelegate ed = new EventDelegate("on_product_for_color_choosen", this,null);
                        onEventDispatch(ed);
                    }
                }
            });
        }

        if (event.getEventName().equals("on_product_for_color_choosen")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, R.string.color_added_msg, Toast.LENGTH_LONG).show();
                    // Pops every entry, returning to the top-level screen beneath them, and checks
                    // home in the drawer.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                }
            });
        }

        if (event.getEventName().equals("on_decorative_colordb_choosen")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same steps as adding a colour from the catalog, done inline without
                    // re-dispatching an event.
                    Color selectedColor = (Color) event.getAttach();
                    selectedColor.setChecked(false);
                    KartModel.getInstance().addColor(selectedColor);
                    UserInformationDataSource dataSource = new UserInformationDataSource(MainActivity.this);
                    UserInformation user = dataSource.isInformazionsPresent() ? dataSource.getInformations() : dataSource.getGuestUser();
                    ColorLogger.logColor(selectedColor, user);
                    Toast.makeText(MainActivity.this, R.string.color_added_msg, Toast.LENGTH_LONG).show();
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                }
            });
        }

        if (event.getEventName().equals("on_map_info_windows_selected")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    final FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ftt = fm.beginTransaction();
                    ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    Fragment fragment = new ShopDetailsFragment();
                    Bundle bundle = new Bundle();
                    // The attachment is cast to Shop and passed as the details argument.
                    bundle.putSerializable("ShopDetailFragment_arg", (Shop) event.getAttach());
                    fragment.setArguments(bundle);
                    ftt.replace(R.id.content_frame, fragment);
                    ftt.addToBackStack(null);
                    ftt.commit();
                }
            });

        }

        if(event.getEventName().equals("on_show_product_infO")){
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    final FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ftt = fm.beginTransaction();
                    Fragment fragment = new ProductInfoFragment();
                    // Nothing happens unless the attachment is a Product; the screen then goes on
                    // the back stack.
                    if(event.getAttach() instanceof Product){
                        Product product = (Product) event.getAttach();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product_info_fr_product", product);
                        fragment.setArguments(bundle);
                        if(event.getSource() instanceof Object[]){
                            Object[] objects = (Object[]) event.getSource();
                            View thumbPlaceholder = (View) objects[0];
                            // When the source is an array, its first item is the shared view and
                            // the transition name is the product id as text, for example id 42
                            // gives "42".
                            ftt.addSharedElement(thumbPlaceholder, "" + product.getId());
                        }
                        ftt.replace(R.id.content_frame, fragment);
                        ftt.addToBackStack(null);
                        ftt.commit();
                    }
                }
            });
        }

        if (event.getEventName().equals("GLOBAL_SEARCH")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
                    ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    ftt.replace(R.id.content_frame, new GlobalSearchFragment());
                    ftt.addToBackStack(null);
                    ftt.commit();
                }
            });
        }

        if (event.getEventName().equals("ON_SHOW_WEB_ORDER_SUMMARY")) {
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new SendWebOrderFragment();
                    // An Order attachment opens the summary for that order; without one the
                    // fragment gets no arguments.
                    if (event.getAttach() != null && event.getAttach() instanceof Order) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(SendWebOrderFragment.SHOW_THIS_ORDER, (Order) event.getAttach());
                        fragment.setArguments(bundle);
                    }
                    ftt.replace(R.id.content_frame, fragment);
                    ftt.addToBackStack(null);
                    ftt.commit();
                }
            });
        }
        if(event.getEventName().equals("on_user_updated")){
            // Refreshes the header and drawer at once, without posting, after the user data
            // changed.
            refreshMainMenu();
        }
        if(event.getEventName().equals("on_find_shop")){
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    final FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ftt = fm.beginTransaction();
                    ftt.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    Fragment fragment = new ShopLocatorFragment();
                    Bundle bundle = new Bundle();
                    // Passes true to the shop locator, unlike the drawer item, which opens it
                    // without arguments.
                    bundle.putBoolean("ShopLocatorFragment_args",true);
                    fragment.setArguments(bundle);
                    ftt.replace(R.id.content_frame, fragment);
                    ftt.addToBackStack(null);
                    ftt.commit();
                }
            });
        }
        if(event.getEventName().equals("on_shop_found")){
            Handler uiLooperHandler = new Handler();
            uiLooperHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate; the base context is wrapped with the stored language's locale
        // before super receives it, so resources looked up through this activity use that locale.
        LanguageDataSource lds = new LanguageDataSource(newBase);
        String langIso = lds.getLanguage().getIso();
        Locale locale = new Locale(langIso);
        Context context = setApplicationLocale(newBase, locale);
        super.attachBaseContext(context);
    }


    private Context setApplicationLocale(Context context, Locale locale) {
        // ContextWrapper.wrap returns the wrapped context built for the given locale.
        return ContextWrapper.wrap(context, locale);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_ACTIVITY) {
            // The modified-settings key marks a change made in settings. recreate is requested
            // first and the key is removed synchronously in this same call, so a later settings
            // result without changes does not recreate again.
            if (preferences.getString(getString(R.string.modified_settings_key),null) != null) {
                recreate();
                preferences.edit().remove(getString(R.string.modified_settings_key)).commit();
            }
        }
        else if(requestCode== LAUNCHER_ACTIVITY){
            // Runs for any result code, cancel included, so returning from the Launcher always
            // lands on home.
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

            // Loads the last project only when the kart has none, so a project already open is
            // kept after login.
            loadLastProject();

            navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

            final FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ftt = fm.beginTransaction();
            ftt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ftt.replace(R.id.content_frame, new ProjectTabbedFragment(), SEND_ORDER_FRAGMENT_TAG);
            ftt.commit();
        }

    }

    private void refreshMainMenu() {
        // The cached user field is refreshed here, so later reads see the current stored user or
        // null.
        user = this.usds.getInformations();
        if (user != null) {
            // Logged in: logout shown, register hidden, name and email filled in, and the picture
            // shown or replaced by the placeholder when it is missing.
            logoutButton.setVisibility(View.VISIBLE);
            navigationView.getMenu().findItem(R.id.nav_register).setVisible(false);
            // The my-orders and test-database items are hidden in both branches of this method.
            navigationView.getMenu().findItem(R.id.nav_my_orders).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_download_test_db).setVisible(false);
            userNameTxt.setVisibility(View.VISIBLE);
            userEmailTxt.setVisibility(View.VISIBLE);

            userNameTxt.setText(user.getFirstName() + " " + user.getLastName());
            userEmailTxt.setText(user.getEmail());
            if (user.getPicture() != null) {
                userImg.setVisibility(View.VISIBLE);
                userImg.setImageBitmap(user.getPicture());
                userImgPlaceholder.setVisibility(View.GONE);
            } else {
                userImg.setVisibility(View.GONE);
                userImgPlaceholder.setVisibility(View.VISIBLE);
            }
        } else {
            // No stored user: logout hidden, register shown, the texts cleared and the name view
            // hidden.
            logoutButton.setVisibility(View.GONE);
            navigationView.getMenu().findItem(R.id.nav_register).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_my_orders).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_download_test_db).setVisible(false);
            userNameTxt.setText("");
            userEmailTxt.setVisibility(View.VISIBLE);
            userEmailTxt.setText("");
            userNameTxt.setVisibility(View.GONE);
            userImg.setVisibility(View.GONE);
            userImgPlaceholder.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Expects a stored user, which the visibility of the logout button provides. The social
     * sign-out matches the login type; the Google sign-out completes asynchronously and its
     * listener only logs, and the local cleanup below does not wait for either.
     */
    public void logout() {

        if (user.getLoginType() == UserInformation.LoginType.LOGIN_TYPE_FACEBOOK) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LoginManager.getInstance().logOut();
                }
            });

        }
        if (user.getLoginType() == UserInformation.LoginType.LOGIN_TYPE_GOOGLE) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, gso);
            signInClient
                    .signOut()
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.d("EURO_FORM_APP", "");
                        }
                    });
        }
        // Deletes the stored user, then refreshMainMenu re-reads it and updates the header, and
        // startNewProject empties the kart without a second save prompt.
        usds.delete(user);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        refreshMainMenu();
        startNewProject(getSupportFragmentManager());
    }

    /**
     * Returns the default display's size in pixels as a new Point.
     */
    public Point getScreenSize() {
        Display display = getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }


    /**
     * No action here; the follow-up waits for onPurchaseVerifiedOnline.
     */
    @Override
    public void onPurchaseSuccessful(String sku) {

    }

    @Override
    public void onPurchaseVerifiedOnline(String sku) {
        // Adds the sku to a freshly read UserInformation rather than the cached user field, then
        // runs the action tied to that sku.
        UserInformationDataSource uds = new UserInformationDataSource(this);
        UserInformation ui = uds.getInformations();
        ui.addProduct(sku);
        executeActionAfterPurchaseVerified(sku);
    }

    @Override
    public void onPurchaseNotVerified(String sku, String message) {
        HUDManager.makeToast(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchaseNotSuccessful(String message) {
        HUDManager.makeToast(this, message, Toast.LENGTH_SHORT).show();
    }

    public void executeActionAfterPurchaseVerified(String sku) {
        // Only the "order_cube" sku has a follow-up, which opens cube settings; any other sku does
        // nothing.
        switch (sku) {
            case "order_cube":
                goToCubeSettings();
                break;
            default:
                break;
        }
    }




}
