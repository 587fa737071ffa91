/*
 * Checks the first screen the app reaches: with a plain start, the login form with its email,
 * password and login button; with GPS reported off, the splash screen stopping at a shown dialog.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.torrarex.fomobility.ui.LoginActivity;
import com.torrarex.fomobility.ui.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app starts as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void end() throws Exception {
        Host.endProcess();
    }

    @Test
    public void startReachesTheLoginScreenWithItsFields() {
        Activity screen = Host.start();
        assertEquals(LoginActivity.class, screen.getClass());
        assertNotNull((EditText) screen.findViewById(R.id.edtEmail));
        assertNotNull((EditText) screen.findViewById(R.id.edtPassword));
        assertNotNull((Button) screen.findViewById(R.id.btn_login));
    }

    @Test
    public void withGpsOffTheSplashAsksForItAndGoesNoFurther() {
        // start returns at once if another test in this JVM already started the shared server.
        stubserver.StubServer.start();
        Host.gps(false);
        Activity screen = Host.startWithGpsAsSet();
        assertEquals(SplashScreenActivity.class, screen.getClass());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
