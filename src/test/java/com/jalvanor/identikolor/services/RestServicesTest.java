package com.jalvanor.identikolor.services;

import static com.jalvanor.identikolor.TestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.TestSupport.Block;
import com.jalvanor.identikolor.db.ColorGridDataSource;
import com.jalvanor.identikolor.db.EURODatabaseHelper;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.ColorGrid;
import com.jalvanor.identikolor.entities.Order;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.server.RestServer;
import com.jalvanor.identikolor.services.request.SendWebOrderProject;
import com.jalvanor.identikolor.services.request.SendWebOrderProjectRow;
import com.jalvanor.identikolor.services.response.GetOrdersServiceResponse;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;
import com.jalvanor.identikolor.services.response.RegisterServiceResponse;
import com.jalvanor.identikolor.services.response.SendOrderServiceResponse;
import com.jalvanor.identikolor.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RestServicesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        RestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private LoginServiceResponse login(String email, String passwordSHA1, String token) throws Exception {
        Block ok = new Block(), ko = new Block();
        RestServices.authorizeService(ok, ko, email, passwordSHA1, token, 0, null);
        return (LoginServiceResponse) answer(ok, ko);
    }

    /** Registers a new user and logs in: the returned user data, token and session. */
    private UserInformation registerAndLogIn(String email) throws Exception {
        Block ok = new Block(), ko = new Block();
        RestServices.register(ok, ko, "http://", "Ada", "Lovelace", "Via Roma 1", "Roma", "00100", "RM",
                email, RestServer.sha1("secret"), true, false, 0, null);
        RegisterServiceResponse registered = (RegisterServiceResponse) answer(ok, ko);
        assertEquals(RegisterServiceResponse.Status.OK, registered.getStatus());

        LoginServiceResponse response = login(email, RestServer.sha1("secret"), null);
        assertEquals(LoginServiceResponse.Status.OK, response.getStatus());
        UserInformation user = response.getUser();
        user.readDataFromLoginResponse(response);
        return user;
    }

    private String session() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.session_key), "");
    }

    @Test
    public void newUserRegistersLogsInAndTheSessionAndTokenComeBack() throws Exception {
        String email = UUID.randomUUID() + "@mail.example";
        UserInformation user = registerAndLogIn(email);

        assertEquals("Lovelace", user.getLastName());
        assertEquals(UserInformation.LoginType.LOGIN_TYPE_REGISTRATION, user.getLoginType());
        assertNotNull(user.getToken());
        assertTrue(session().startsWith("SESSION="));

        // the stored session and token log in again without a new session
        String session = session();
        LoginServiceResponse again = login(email, user.getPasswordSHA1(), user.getToken());
        assertEquals(LoginServiceResponse.Status.OK, again.getStatus());
        assertEquals(user.getToken(), again.getUser().getToken());
        assertEquals(session, session());

        // a second registration of the same e-mail is refused
        Block ok = new Block(), ko = new Block();
        RestServices.register(ok, ko, "http://", "A", "B", "", "", "", "", email, RestServer.sha1("x"), false, false, 0, null);
        RegisterServiceResponse twice = (RegisterServiceResponse) answer(ok, ko);
        assertEquals(RegisterServiceResponse.Status.ERROR, twice.getStatus());
    }

    @Test
    public void wrongPasswordIsRefusedAndAStaleSessionFallsBackToThePassword() throws Exception {
        LoginServiceResponse refused = login(RestServer.GUEST_EMAIL, RestServer.sha1("wrong"), null);
        assertEquals(LoginServiceResponse.Status.USER_NO_AUTH, refused.getStatus());
        assertEquals("Errore generico", refused.getError());

        UserInformation user = registerAndLogIn(UUID.randomUUID() + "@mail.example");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.session_key), "SESSION=stale").commit();
        LoginServiceResponse relogged = login(user.getEmail(), RestServer.sha1("secret"), user.getToken());
        assertEquals(LoginServiceResponse.Status.OK, relogged.getStatus());
        assertTrue(!session().equals("SESSION=stale") && session().startsWith("SESSION="));
    }

    @Test
    public void orderSentIsReturnedByGetWebOrders() throws Exception {
        UserInformation user = registerAndLogIn(UUID.randomUUID() + "@mail.example");
        SendWebOrderProject project = new SendWebOrderProject();
        project.setProject_name("Kitchen");
        project.setTimestamp(1765000000000L);
        SendWebOrderProjectRow row = new SendWebOrderProjectRow();
        row.setFkcolor(7);
        row.setFkproduct(1);
        row.setPaintarea(20.0);
        row.setAmount(2.0);
        project.setRows(Collections.singletonList(row));

        Block ok = new Block(), ko = new Block();
        RestServices.sendWebOrder(ok, ko, user.getToken(), project, null);
        assertEquals(SendOrderServiceResponse.Status.OK, ((SendOrderServiceResponse) answer(ok, ko)).getStatus());

        ok = new Block();
        ko = new Block();
        RestServices.getWebOrders(ok, ko, user.getToken());
        GetOrdersServiceResponse response = (GetOrdersServiceResponse) answer(ok, ko);
        assertEquals(GetOrdersServiceResponse.Status.OK, response.getStatus());
        List<Order> orders = response.getOrders();
        assertEquals(1, orders.size());
        assertEquals("Kitchen", orders.get(0).getProject_name());
        assertEquals(1765000000000L, orders.get(0).getTimestamp());
        assertEquals(7, orders.get(0).getRows().get(0).getFkcolor());
        assertEquals(20.0, orders.get(0).getRows().get(0).getPaint_area(), 0);
    }

    @Test
    public void catalogueDownloadsAndInstallsItsGrids() throws Exception {
        UserInformation guest = new UserInformationDataSource(context).getGuestUser();
        LoginServiceResponse response = login(guest.getEmail(), guest.getPasswordSHA1(), null);
        guest.readDataFromLoginResponse(response);

        String zip = context.getFilesDir() + File.separator + "jalvanor.zip";
        Block ok = new Block(), ko = new Block(), progress = new Block();
        RestServices.getResourceWithProgress(ok, ko, progress, guest.getToken(), guest.getDbName(), FileType.DB.toString(), zip);
        answer(ok, ko);

        FileUtils.extractAllFile(new FileInputStream(zip), context.getFilesDir().getAbsolutePath(), b -> { });
        EURODatabaseHelper.getInstance(context).updateDatabase(
                new FileInputStream(new File(context.getFilesDir(), "jalvanor.db")));

        List<ColorGrid> grids = new ColorGridDataSource(context).getAllColorGrids();
        assertEquals(2, grids.size());
        assertEquals("Interior colours", grids.get(0).getName());
        assertEquals(2, grids.get(0).getGridSpans().size());
    }
}
