/*
 * Tests logging in and the home screen on Robolectric against the stub server, either through
 * Host.login or by typing into the login screen's own fields. They check the local database, the
 * shared preferences and the home screen's views after the login sync, and the home's gray lock
 * screen while a sync is running. One test also compares the stub server's list of plain requests
 * before and after login. Each test ends the app's process in end(); the one that adds a farmer to
 * the server removes it again itself.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.aynctasks.ResyncTask;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.ui.HomeScreenActivity;
import com.torrarex.fomobility.ui.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, login and differential sync, the home screen's tabs and sync lock. */
@RunWith(RobolectricTestRunner.class)
public class LoginHomeTest {

    @After
    public void end() throws Exception {
        Host.endProcess();
    }

    @Test
    public void loginSyncsTheSeedAndOpensTheFiveTabHomeUnlocked() throws Exception {
        // Counted before logging in, so only the requests made by this login are checked.
        int plainBefore = StubServer.plainRequests().size();
        HomeScreenActivity home = (HomeScreenActivity) Host.login();
        // Farmer 701 comes from the server's data, so finding it proves the login sync ran.
        assertEquals("P. Ramesh", new BaseDAO(FoMobilityApplication.getDatabase()).getModelByResourceId(701L, Farmer.class).getName());
        assertEquals(5, tabs(home).getChildCount());
        // The gray screen gone means the home is unlocked.
        assertEquals(View.GONE, home.findViewById(R.id.lnr_gray_screen).getVisibility());
        // the login, its sync and the home's calls carry the password and the auth token: none in clear text
        List<String> plain = StubServer.plainRequests();
        // Compared as a string so a failure prints the requests that went in clear text.
        assertEquals("[]", plain.subList(plainBefore, plain.size()).toString());
    }

    @Test
    public void emptyNameIsRefusedAndWrongPasswordShowsTheError() {
        Activity login = Host.start();
        // The same permissions are granted before the login click here and in the locking test
        // below.
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO);
        EditText name = login.findViewById(R.id.edtEmail);
        ((EditText) login.findViewById(R.id.edtPassword)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // With the name empty the login is refused at once: the field shows an error and no
        // username is saved.
        Host.settle();
        assertNotNull(name.getError());
        assertNull(FoMobSharedPrefs.getInstance().getUsername());

        name.setText("FO1001");
        login.findViewById(R.id.btn_login).performClick();
        // The error dialog appears only after the server's answer, under the tag "1"; this waits
        // up to 30 seconds.
        Host.until(() -> login.getFragmentManager().findFragmentByTag("1") != null, 30000);
        DialogFragment error = (DialogFragment) login.getFragmentManager().findFragmentByTag("1");
        assertTrue(error.getDialog().isShowing());
        assertEquals("Invalid user name or password", error.getArguments().getString("message"));
        assertEquals(LoginActivity.class, Host.current.getClass());
        assertFalse(FoMobSharedPrefs.getInstance().isUserLoggedIn());
    }

    @Test
    public void resumeBringsInAFarmerAddedOnTheServer() throws Exception {
        HomeScreenActivity home = (HomeScreenActivity) Host.login();
        // The id read afterwards is the one StubServer.add gave the record, since the JSON has
        // none.
        JsonObject farmer = StubServer.add("farmerList", JsonParser.parseString("{\"active\":true,\"farmerName\":\"K. Suresh\","
                + "\"contacts\":[{\"type\":\"MOBILE\",\"data\":\"9876500299\",\"countryCode\":\"91\"}],"
                + "\"villageCode\":\"V01\",\"tehsilCode\":\"T01\",\"pinCode\":\"522304\"}").getAsJsonObject());
        // Pausing then resuming the home makes it sync the server's changes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Host.settle();
        assertTrue(StubServer.data().getAsJsonArray("farmerList").remove(farmer)); // the server as the other tests know it
        long id = farmer.get("id").getAsLong();
        assertEquals("K. Suresh", new BaseDAO(FoMobilityApplication.getDatabase()).getModelByResourceId(id, Farmer.class).getName());
    }

    @Test
    public void whileSyncingTheHomeIsLockedThenTheTabsSwitch() {
        Activity login = Host.start();
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO);
        ((EditText) login.findViewById(R.id.edtEmail)).setText("FO1001");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("Field@123");
        login.findViewById(R.id.btn_login).performClick();
        // the home screen opens while the login sync it started has not yet run
        for (long end = System.currentTimeMillis() + 30000; shadowOf(Host.app()).peekNextStartedActivity() == null; ) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        HomeScreenActivity home = (HomeScreenActivity) Host.launch(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lnr_gray_screen).getVisibility());
        assertTrue(Host.texts(home).contains("Database syncing"));

        // Waits up to 60 seconds for the login status to become "synced".
        Host.until(() -> "synced".equals(FoMobSharedPrefs.getInstance().getLoginStatus()), 60000);
        Host.settle();
        assertEquals(View.GONE, home.findViewById(R.id.lnr_gray_screen).getVisibility());
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Clicked from the last tab down to the first, so each click moves the pager off the page
        // it is on.
        for (int i = 4; i >= 0; i--) {
            tabs(home).getChildAt(i).performClick();
            assertEquals(i, pager.getCurrentItem());
        }

        // a finished resync's broadcast unlocks a screen locked meanwhile
        FoMobSharedPrefs.getInstance().setLoginStatus("syncing");
        home.checkAndLockScreen("Database syncing");
        FoMobSharedPrefs.getInstance().setLoginStatus("synced");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(ResyncTask.ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.lnr_gray_screen).getVisibility());
    }

    private static ViewGroup tabs(HomeScreenActivity home) {
        // The tab buttons are the children of the sliding tab layout's first child.
        return (ViewGroup) home.slidingTabLayout.getChildAt(0);
    }
}
