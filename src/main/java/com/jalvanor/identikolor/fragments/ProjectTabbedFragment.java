/*
 * Hosts a three-page tab pager (paint scene, colors, send order) and holds it back until a
 * database has been installed, which is tracked by the first-time preference key. On first run,
 * onCreateView calls requestDownloadDB: it authorizes the user, downloadDBWithProgress fetches and
 * unpacks a zip, the database is replaced, the key is written, and loadProjectTabbed builds the
 * pages. Later, onViewCreated loads the pages directly, and onResume calls checkDBUpdates, which
 * compares database names and shows a banner that restarts the download when tapped. The page
 * listener and the OpenCVFragmentHandler methods share pagerSelectedIndex to pause or restart
 * capture in the fragment held under PaintScene.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.adapters.ProjectTabbedAdapter;
import com.jalvanor.identikolor.db.EURODatabaseHelper;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.interfaces.OpenCVFragmentHandler;
import com.jalvanor.identikolor.models.OpenCVFragmentSingleton;
import com.jalvanor.identikolor.services.FileType;
import com.jalvanor.identikolor.services.RestServices;
import com.jalvanor.identikolor.services.RunnableBlock;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;
import com.jalvanor.identikolor.utils.FileUtils;
import com.jalvanor.identikolor.utils.HUDManager;
import com.jalvanor.identikolor.utils.LoadingOverlay;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * The OpenCVFragmentHandler methods act on whatever fragment the shared OpenCVFragmentSingleton
 * holds under the key PaintScene, not directly on the child fragments kept in the fields below.
 */
public class ProjectTabbedFragment extends Fragment implements OpenCVFragmentHandler {

    private Activity activity;
    private ViewPager tabsViewPager;
    private TabLayout projectTabs;

    /**
     * Starts at 1 to match the setCurrentItem(1) in loadProjectTabbed, so
     * startVisibleOpenCVAndCapture does nothing until page 0 is selected.
     */
    int pagerSelectedIndex = 1;
    /**
     * Kept so addPageListener can remove the previous listener first; it is called from both
     * onCreateView and loadProjectTabbed, and each call would otherwise stack another listener.
     */
    private ViewPager.OnPageChangeListener listener;
    /**
     * The three pages are created once per fragment instance and reused by every adapter
     * loadProjectTabbed builds. Their order fixes the indices that setupTabIcons and the page
     * listener rely on: 0 paint scene, 1 colors, 2 send order.
     */
    PaintSceneFragment paintSceneFragment = new PaintSceneFragment();
    ColorFragment colorFragment = new ColorFragment();
    SendOrderFragment sendOrderFragment = new SendOrderFragment();

    /**
     * Stays null until loadProjectTabbed runs, so getAdapter returns null before the first
     * successful load.
     */
    private ProjectTabbedAdapter adapter;

    /**
     * Update banner that checkDBUpdates shows when the server reports a newer database name;
     * tapping it hides it and starts requestDownloadDB.
     */
    private View notificationMessage;

    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        this.activity = getActivity();
        // Same default preference store that the other methods fetch again on their own; only
        // onViewCreated reads it through this field.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fr_project_tabbed, container, false);

        projectTabs = rootView.findViewById(R.id.project_tabs);
        tabsViewPager = rootView.findViewById(R.id.project_tabs_fragments);

        // With three pages, a limit of two keeps every page attached from any position, so
        // switching tabs does not recreate them.
        tabsViewPager.setOffscreenPageLimit(2);

        // Added before any adapter exists; loadProjectTabbed removes it and adds a fresh one once
        // the pages are set.
        addPageListener();

        notificationMessage = rootView.findViewById(R.id.update_message);
        notificationMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationMessage.setVisibility(View.GONE);
                requestDownloadDB();
            }
        });

        // The first-time key is unset until a download succeeds. On first run the pages cannot
        // load, so the download starts here, while onViewCreated runs the opposite check.
        String key = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.first_time_app_key), "");
        if (key.equals("")) {
            requestDownloadDB();
        }

        return rootView;
    }



    /**
     * Each tab's view is replaced by the TextView taken from an inflated project_tabbed_tab row,
     * with a leading icon. This must run after setupWithViewPager, because getTabAt(0..2) only
     * returns tabs once the pager has created them. The two leading spaces in each label separate
     * the text from the icon.
     */
    private void setupTabIcons() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        LinearLayout tabOne = (LinearLayout) inflater.inflate(R.layout.project_tabbed_tab, null);
        TextView tabContent = tabOne.findViewById(R.id.tabContent);
        tabContent.setText("  " + getString(R.string.preview));
        Drawable image = ContextCompat.getDrawable(activity, R.drawable.ic_action_paint);

        int h = 60;
        int w = 60;

        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized
        // explicitly: a 60 by 60 pixel square here and for the second tab, and 56 by 56 for the
        // third.
        image.setBounds(0, 0, w, h);
        tabContent.setCompoundDrawables(image, null, null, null);
        projectTabs.getTabAt(0).setCustomView(tabContent);

        LinearLayout tabTwo = (LinearLayout) inflater.inflate(R.layout.project_tabbed_tab, null);
        TextView tabTwoContent = tabTwo.findViewById(R.id.tabContent);
        tabTwoContent.setText("  " + getString(R.string.colors_label));
        Drawable imageTwo = ContextCompat.getDrawable(activity, R.drawable.ic_action_color_pattern);

        int h2 = 60;
        int w2 = 60;

        imageTwo.setBounds(0, 0, w2, h2);
        tabTwoContent.setCompoundDrawables(imageTwo, null, null, null);
        projectTabs.getTabAt(1).setCustomView(tabTwoContent);

        LinearLayout tabThree = (LinearLayout) inflater.inflate(R.layout.project_tabbed_tab, null);
        TextView tabContentThree = tabThree.findViewById(R.id.tabContent);
        tabContentThree.setText("  " + getString(R.string.send_order_title));
        Drawable imageThree = ContextCompat.getDrawable(activity, R.drawable.ic_action_mail);

        int hThree = 56;
        int wThree = 56;

        imageThree.setBounds(0, 0, wThree, hThree);
        tabContentThree.setCompoundDrawables(imageThree, null, null, null);
        projectTabs.getTabAt(2).setCustomView(tabContentThree);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads the pages only when an earlier download has written the key. On first run,
        // loadProjectTabbed is reached later from the download callback instead.
        if (!sharedPreferences.getString(getContext().getString(R.string.first_time_app_key),"").equals("")) {
            loadProjectTabbed();
        }
    }

    /**
     * Each call builds a new adapter over the same three fragment instances, rebinds tabs and
     * icons, replaces the page listener, selects the colors page and dismisses the shared loading
     * overlay.
     */
    public void loadProjectTabbed() {
        adapter = new ProjectTabbedAdapter(getChildFragmentManager());
        adapter.addFrag(paintSceneFragment);
        adapter.addFrag(colorFragment);
        adapter.addFrag(sendOrderFragment);
        tabsViewPager.setAdapter(adapter);
        projectTabs.setupWithViewPager(tabsViewPager);

        setupTabIcons();

        addPageListener();
        // When this changes the page from 0, the listener just added receives onPageSelected(1),
        // sets pagerSelectedIndex to 1 and pauses PaintScene capture.
        tabsViewPager.setCurrentItem(1);

        LoadingOverlay.getInstance().dismiss();
    }

    private void addPageListener() {
        if (listener != null) {
            tabsViewPager.removeOnPageChangeListener(listener);
        }
        listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recorded before branching so that startVisibleOpenCVAndCapture, also called from
                // onResume, knows which page is in front.
                pagerSelectedIndex = position;
                // Leaving page 0 pauses capture and arriving on page 0 restarts it; pages 1 and 2
                // differ only in the reload below.
                if (position != 0) {
                    stopVisibleOpenCV();

                    // The send order page reloads its data each time it is selected. The count and
                    // type checks skip the reload when the adapter has fewer than three pages or
                    // holds another fragment at index 2.
                    if (position == 2) {
                        if (adapter.getCount() > 2) {
                            if (adapter.getItem(2) instanceof SendOrderFragment) {
                                SendOrderFragment fragment = (SendOrderFragment) adapter.getItem(2);
                                fragment.reloadData();
                            }
                        }
                    }
                }
                else {
                    startVisibleOpenCVAndCapture();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        tabsViewPager.addOnPageChangeListener(listener);
    }


    /**
     * Returns null before loadProjectTabbed has run.
     */
    public ProjectTabbedAdapter getAdapter() {
        return this.adapter;
    }


    /**
     * Reads the pager directly, so it can differ from pagerSelectedIndex, which changes only
     * through the listener.
     */
    public int getActiveTab() {
        return tabsViewPager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks for updates only once a database is installed; on first run the download started
        // in onCreateView covers it. Capture then resumes only if page 0 is current.
        setTitle();
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.first_time_app_key), "").equals("")) {

        }
        else {
            checkDBUpdates();
        }
        startVisibleOpenCVAndCapture();

    }


    /**
     * Keeps the screen on for the whole exchange, and the failure paths in the callbacks clear the
     * flag again. It uses the stored user record when one exists and the guest user otherwise. The
     * request runs in two steps: authorizeService first, then downloadDBWithProgress with the same
     * dialog.
     */
    public void requestDownloadDB() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UserInformationDataSource dataSource = new UserInformationDataSource(activity);
        UserInformation user;
        if (dataSource.isInformazionsPresent()) {
            user = dataSource.getInformations();
        }
        else {
            user = dataSource.getGuestUser();
        }

        // No dialog opens and no request is sent when the user has no database name.
        if (user.getDbName()!=null && !user.getDbName().equals("") && activity != null) {
            final ProgressDialog progress = new ProgressDialog(activity);
            progress.setTitle(activity.getString(R.string.download));
            progress.setMessage(activity.getString(R.string.downloading_database));
            // The back key can hide the dialog but a touch outside cannot. The callbacks still run
            // afterwards, which is why each one checks isShowing before dismissing.
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
            progress.setIndeterminate(true);
            // The download's own dialog takes over from the loading overlay, which otherwise only
            // loadProjectTabbed dismisses and a failed download would leave covering the screen.
            LoadingOverlay.getInstance().dismiss();
            progress.show();

            RunnableBlock onResponseRetrieved = new RunnableBlock() {
                @Override
                public void run(Object... args) {
                    // A reply counts as valid only with exactly one argument that is a
                    // LoginServiceResponse; anything else gets its own error toast.
                    if (args.length == 1 && args[0] instanceof LoginServiceResponse) {
                        LoginServiceResponse response = (LoginServiceResponse) args[0];
                        if (response.getStatus().equals(LoginServiceResponse.Status.OK)) {
                            // The user object is updated from the response before it is passed on.
                            // Its token and database name are then used for the download and the
                            // same object is saved after installing.
                            user.readDataFromLoginResponse(response);
                            // The dialog stays open and passes to the download step, whose
                            // callbacks dismiss it.
                            downloadDBWithProgress(progress, user);
                        } else {
                            // A status other than OK is formatted into the toast text, and the
                            // dialog and screen flag are released.
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            if (activity != null) {
                                HUDManager.makeToast(activity,
                                        String.format(getString(R.string.status_returned_getresource_service), response.getStatus()),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        if (activity != null) {
                            HUDManager.makeToast(activity,
                                    R.string.error_returning_getresource_service,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };

            // Runs when the authorize call itself fails rather than returning a reply.
            RunnableBlock onResponseError = new RunnableBlock() {
                @Override
                public void run(Object... args) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (activity != null) {
                        HUDManager.makeToast(activity,
                                R.string.error_calling_getresource_service,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };

            if (activity != null) {
                RestServices.authorizeService(onResponseRetrieved,
                        onResponseError,
                        user.getEmail(),
                        user.getPasswordSHA1(),
                        user.getToken(),
                        user.getLoginType().getValue(),
                        user.getSocialToken());
            }
        }
    }


    /**
     * The file is downloaded to jalvanor.zip in the app's files directory, unpacked there, and
     * the jalvanor.db entry it must contain replaces the local database.
     */
    public void downloadDBWithProgress(final ProgressDialog progress, final UserInformation user) {
        // The success callback reads back the same path given to getResourceWithProgress as its
        // destination, so it depends on the file being complete when it runs.
        final String downloadFilename = activity.getFilesDir() + File.separator + "jalvanor.zip";

        RunnableBlock onResponseRetrieved = new RunnableBlock() {
            @Override
            public void run(Object... args) {
                try {

                    File outFile = new File(downloadFilename);

                    // Unpacks every entry into the files directory. Byte progress is ignored
                    // because the dialog already switched to the unzipping message at 100 percent.
                    FileUtils.extractAllFile(new FileInputStream(outFile), activity.getFilesDir().getAbsolutePath(), new FileUtils.CopyFileListener() {
                        @Override
                        public void onByteTransfered(int progress) {

                        }
                    });

                    // The archive must contain an entry named jalvanor.db. If it is missing, the
                    // FileInputStream below throws and the catch shows the error toast.
                    File dbFile = new File(activity.getFilesDir() + File.separator + "jalvanor.db");

                    FileInputStream dbFileinputStream = new FileInputStream(dbFile);

                    EURODatabaseHelper.getInstance(activity).updateDatabase(dbFileinputStream);

                    // The unpacked database is deleted once it has been handed to updateDatabase;
                    // the zip itself is left in place.
                    dbFile.delete();

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    // Any non-empty value marks the database as installed for the checks in
                    // onCreateView, onViewCreated and onResume.
                    editor.putString(getContext().getString(R.string.first_time_app_key), "-");
                    editor.commit();
                    UserInformationDataSource dataSource = new UserInformationDataSource(activity);

                    // A stored user record is updated with the refreshed user. Without one, the
                    // database name is kept in the guest_user_db_name preference instead.
                    if (dataSource.isInformazionsPresent()) {
                        dataSource.update(user);
                    }
                    else {
                        editor.putString("guest_user_db_name", user.getDbName());
                        editor.commit();
                    }

                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    Toast.makeText(activity, R.string.update_successfully_msg, Toast.LENGTH_LONG).show();

                    // Builds the pages now that a database exists, which also dismisses the
                    // loading overlay.
                    loadProjectTabbed();

                } catch (Exception e) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    HUDManager.makeToast(activity,
                            R.string.error_returned_getresource_service,
                            Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs after both success and failure, so the dialog is always dismissed and
                    // the screen flag cleared here too.
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        };

        RunnableBlock onResponseError = new RunnableBlock() {
            @Override
            public void run(Object... args) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    HUDManager.makeToast(activity,
                            R.string.error_calling_getresource_service,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Expects a percentage as the first argument and ignores values that are not Integer. For
        // 42 the message becomes the downloading_database text followed by (42%). At 100 it
        // switches to the unzipping text, because extraction follows in the success callback.
        RunnableBlock progressHandler = new RunnableBlock() {
            @Override
            public void run(Object... args) {
                if (progress.isShowing() && args[0] instanceof Integer) {
                    int currentProgress = (Integer) args[0];
                    progress.setMessage(activity.getString(R.string.downloading_database) + " ("+currentProgress+"%)");
                    if (currentProgress == 100) {
                        progress.setMessage(activity.getString(R.string.unzipping_file));
                    }

                }
            }
        };

        if (activity != null) {
            // Resets the message to show 0 percent, since requestDownloadDB opened the dialog with
            // the plain downloading text.
            progress.setMessage(activity.getString(R.string.downloading_database)+" (0%)");
            RestServices.getResourceWithProgress(onResponseRetrieved,
                    onResponseError,
                    progressHandler,
                    user.getToken(),
                    user.getDbName(),
                    FileType.DB.toString(),
                    downloadFilename);
        }



    }





    /**
     * Variant without progress. The callback receives the ResponseBody itself, writes it to
     * jalvanor.zip, then repeats the unpack, install, preference and reload steps of
     * downloadDBWithProgress.
     */
    public void downloadDB(final ProgressDialog progress, final UserInformation user) {
        RunnableBlock onResponseRetrieved = new RunnableBlock() {
            @Override
            public void run(final Object... args) {
                if (args.length == 1 && args[0] instanceof ResponseBody) {
                    ResponseBody response = (ResponseBody) args[0];

                    File outFile = new File(activity.getFilesDir() + File.separator + "jalvanor.zip");
                    // When the body cannot be written, the error toast is shown and nothing is
                    // unpacked.
                    boolean fileWritten = writeResponseBodyToFile(response, outFile);

                    if (fileWritten) {
                        try {

                            FileUtils.extractAllFile(new FileInputStream(outFile), activity.getFilesDir().getAbsolutePath(), new FileUtils.CopyFileListener() {
                                @Override
                                public void onByteTransfered(int progress) {

                                }
                            });

                            File dbFile = new File(activity.getFilesDir() + File.separator + "jalvanor.db");

                            FileInputStream dbFileinputStream = new FileInputStream(dbFile);

                            EURODatabaseHelper.getInstance(activity).updateDatabase(dbFileinputStream);

                            dbFile.delete();

                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                            editor.putString(getContext().getString(R.string.first_time_app_key), "-");
                            editor.commit();
                            UserInformationDataSource dataSource = new UserInformationDataSource(activity);

                            if (dataSource.isInformazionsPresent()) {
                                dataSource.update(user);
                            }
                            else {
                                editor.putString("guest_user_db_name", user.getDbName());
                                editor.commit();
                            }

                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                            Toast.makeText(activity, R.string.update_successfully_msg, Toast.LENGTH_LONG).show();

                            loadProjectTabbed();

                        } catch (Exception e) {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            HUDManager.makeToast(activity,
                                    R.string.error_returned_getresource_service,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        HUDManager.makeToast(activity,
                                R.string.error_returned_getresource_service,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (activity != null) {
                        HUDManager.makeToast(activity,
                                R.string.error_returning_getresource_service,
                                Toast.LENGTH_SHORT).show();
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }

                // Dismissal follows every branch above; the screen flag is cleared again only when
                // the dialog was still showing.
                if (progress.isShowing()) {
                    progress.dismiss();
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        };

        RunnableBlock onResponseError = new RunnableBlock() {
            @Override
            public void run(Object... args) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                if (activity != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    HUDManager.makeToast(activity,
                            R.string.error_calling_getresource_service,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (activity != null) {
            RestServices.getResource(onResponseRetrieved,
                    onResponseError,
                    user.getToken(),
                    user.getDbName(),
                    FileType.DB.toString());
        }
    }


    /**
     * Authorizes the stored or guest user only to read the server's latest database name, then
     * shows or hides the update banner. It never downloads anything itself.
     */
    private void checkDBUpdates() {
        UserInformationDataSource dataSource = new UserInformationDataSource(activity);
        UserInformation user;
        if (dataSource.isInformazionsPresent()) {
            user = dataSource.getInformations();
        }
        else {
            user = dataSource.getGuestUser();
        }

        RunnableBlock onResponseRetrieved = new RunnableBlock() {
            @Override
            public void run(Object... args) {
                if (args.length == 1 && args[0] instanceof LoginServiceResponse) {
                    LoginServiceResponse response = (LoginServiceResponse) args[0];
                    if (response.getStatus().equals(LoginServiceResponse.Status.OK)) {
                        Log.d("EURO_FORM_APP", "*********************************************\n             * LOCAL DB VERS: "+ user.getDbName() +"  *");
                        Log.d("EURO_FORM_APP", "             * SERVER DB VERS: "+ response.getLoginData().getLastDbName() +" *");
                        // Compares names as strings, character by character, so a positive result
                        // means the server name sorts later: v2 against local v1 gives a positive
                        // value and shows the banner.
                        if (response.getLoginData().getLastDbName().compareTo(user.getDbName()) > 0) { //nuovo aggiornamento
                            // Only the banner appears; the download waits until the user taps it.
                            notificationMessage.setVisibility(View.VISIBLE);
                            Log.d("EURO_FORM_APP", "             *         DB NEW VERSION AVAILABLE!         *");
                        }
                        else {
                            notificationMessage.setVisibility(View.GONE);
                            Log.d("EURO_FORM_APP", "             *               DB UP TO DATE               *");
                        }
                        Log.d("EURO_FORM_APP", "             *********************************************");
                    } else {
                        if (activity != null) {
                            HUDManager.makeToast(activity,
                                    String.format(getString(R.string.status_returned_getresource_service), response.getStatus()),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (activity != null) {
                        HUDManager.makeToast(activity,
                                R.string.error_returning_getresource_service,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        RunnableBlock onResponseError = new RunnableBlock() {
            @Override
            public void run(Object... args) {
                if (activity != null) {
                    HUDManager.makeToast(activity,
                            R.string.error_calling_getresource_service,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (activity != null) {
            RestServices.authorizeService(onResponseRetrieved,
                    onResponseError,
                    user.getEmail(),
                    user.getPasswordSHA1(),
                    user.getToken(),
                    user.getLoginType().getValue(),
                    user.getSocialToken());
        }

    }

    /**
     * Copies the body in 4096-byte chunks until read returns -1. It returns true after flushing
     * and false on an IOException while copying. A failure while closing also returns false,
     * because a return in finally replaces the earlier true.
     */
    private boolean writeResponseBodyToFile(ResponseBody body, File outFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] fileReader = new byte[4096];

            inputStream = body.byteStream();
            outputStream = new FileOutputStream(outFile);

            while (true) {
                int read = inputStream.read(fileReader);

                if (read == -1) {
                    break;
                }

                outputStream.write(fileReader, 0, read);
            }

            outputStream.flush();

            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Empty protected hook that subclasses can override; onResume calls it on every resume.
     */
    protected void setTitle() {

    }

    protected void updateLayout() {

    }

    /**
     * Acts only when page 0 was the last selected page. The PaintScene fragment may not be
     * registered in the singleton, hence the null check.
     */
    @Override
    public void startVisibleOpenCVAndCapture() {
        if (pagerSelectedIndex == 0) {
            OpenCVFragment fragment = OpenCVFragmentSingleton.getInstance().getFragmentForKey("PaintScene");
            if (fragment != null) {
                fragment.startCVandCapture();
            }
        }
    }

    @Override
    public void stopVisibleOpenCV() {
        // Unlike the start method, this ignores pagerSelectedIndex and pauses capture whenever a
        // PaintScene fragment is registered.
        OpenCVFragment fragment = OpenCVFragmentSingleton.getInstance().getFragmentForKey("PaintScene");
        if (fragment != null) {
            fragment.pauseCapture();
        }
    }

}
