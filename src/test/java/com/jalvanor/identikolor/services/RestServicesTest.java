/*
 * Starts the local REST server, logs the guest user in with email and password hash only, then
 * overwrites the stored session cookie with a value the server never issued and logs in again with
 * the guest's token. The test passes only if that second login still returns OK and the default
 * shared preferences end up holding a fresh "SESSION=" value in place of the stale one. The login
 * helper turns the two-callback authorizeService call into a plain return value.
 */
package com.jalvanor.identikolor.services;

import static com.jalvanor.identikolor.TestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.TestSupport.Block;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.server.RestServer;
import com.jalvanor.identikolor.services.response.LoginServiceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What no screen test reaches of RestServices: a token login whose session has expired. */
@RunWith(RobolectricTestRunner.class)
public class RestServicesTest {

    /**
     * Hands two Blocks to authorizeService as its two outcomes and lets answer collect whichever
     * reply arrives; the cast means the reply must be a LoginServiceResponse.
     */
    private LoginServiceResponse login(String email, String passwordSHA1, String token) throws Exception {
        Block ok = new Block(), ko = new Block();
        RestServices.authorizeService(ok, ko, email, passwordSHA1, token, 0, null);
        return (LoginServiceResponse) answer(ok, ko);
    }

    @Test
    public void aStaleSessionFallsBackToThePasswordAndStoresTheNewSession() throws Exception {
        // The server has to be running before the first login.
        RestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        UserInformation guest = new UserInformationDataSource(context).getGuestUser();
        // The first login passes a null token, so only email and password count; reading its
        // response into guest is what gives getToken a value for the second login.
        guest.readDataFromLoginResponse(login(guest.getEmail(), guest.getPasswordSHA1(), null));

        // commit writes the stale cookie at once, before the relogin reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.session_key), "SESSION=stale").commit();
        LoginServiceResponse relogged = login(guest.getEmail(), guest.getPasswordSHA1(), guest.getToken());
        assertEquals(LoginServiceResponse.Status.OK, relogged.getStatus());
        String session = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.session_key), "");
        // The session string is the failure message; the check needs both a new value and the
        // "SESSION=" prefix.
        assertTrue(session, !session.equals("SESSION=stale") && session.startsWith("SESSION="));
    }
}
