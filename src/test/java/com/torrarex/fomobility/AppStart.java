package com.torrarex.fomobility;

import android.app.Activity;
import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, as the host does it (README: "Start"): the app's Application, the launcher with GPS on, then each
 * activity the app starts until a screen waits for the user; prints that screen (and a dialog it shows) and writes
 * their screenshots.
 * Not part of the ordinary test run (the name matches no test pattern); run it with -Dtest=AppStart.
 * -Dgps=off starts with the GPS provider off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        stubserver.StubServer.start();
        Host.gps(!"off".equals(System.getProperty("gps")));
        Activity screen = Host.startWithGpsAsSet();
        System.out.println("SCREEN " + screen.getClass().getName());
        for (String text : Host.texts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("SCREENSHOT " + Host.screenshot(screen, "start").getAbsolutePath());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG");
            for (String text : Host.texts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            System.out.println("SCREENSHOT " + Host.screenshot(dialog.getWindow().getDecorView(), "start-dialog").getAbsolutePath());
        }
    }

    @After
    public void end() throws Exception {
        Host.endProcess();
    }
}
