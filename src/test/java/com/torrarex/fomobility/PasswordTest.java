/*
 * Drives the app's password flows under Robolectric against the stub server: registering or
 * recovering a password through an OTP, setting the new password afterwards, and changing it from
 * settings. The helpers build on each other. askOtp reaches the OTP screen. otpSent also waits for
 * the stub server to issue a fresh OTP and moves the clock on. toPasswordScreen types that OTP and
 * waits for the new-password screen. Every step reads the screen in front from Host.current after
 * Host.settle, so calls must follow the order in which the app shows its screens.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.ui.ChangePasswordActivity;
import com.torrarex.fomobility.ui.HomeScreenActivity;
import com.torrarex.fomobility.ui.LoginActivity;
import com.torrarex.fomobility.ui.OTPActivity;
import com.torrarex.fomobility.ui.OTPPasswordActivity;
import com.torrarex.fomobility.ui.RegisterActivity;
import com.torrarex.fomobility.ui.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Objects;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register / forgot password with an OTP, the new password after it, settings' change of password.
 * The seeded officers FO1002 (OTP jobs) and FO1003 (change of password) are the ones whose password changes.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * JUnit runs this after every test, including one whose assertion threw, so Host.endProcess is
     * always reached.
     */
    @After
    public void end() throws Exception {
        Host.endProcess();
    }

    /** From the login screen's register or forgot button (or the register screen shown) to the OTP screen, for FO1002 with the given mobile. */
    private static Activity askOtp(boolean forgot, String mobile) {
        // Register and forgot share RegisterActivity; when it is already in front, as after a
        // refused mobile sends the user back, the login-screen click is skipped and the same
        // screen's fields are filled again.
        if (!(Host.current instanceof RegisterActivity)) {
            // The forgot flag only picks which login button opens the screen; the form filled
            // below is the same for both.
            Host.start().findViewById(forgot ? R.id.btn_forgot : R.id.btn_register).performClick();
            Host.settle();
        }
        // Either button must land on RegisterActivity; the assertion fails here rather than later
        // on a missing view.
        Activity register = Host.current;
        assertEquals(RegisterActivity.class, register.getClass());
        ((EditText) register.findViewById(R.id.edt_utk_code)).setText("FO1002");
        ((EditText) register.findViewById(R.id.edt_mobile)).setText(mobile);
        // The screen returned is whatever is current after settling: OTPActivity when the request
        // is accepted, or a RegisterActivity when the input is refused, which callers check.
        register.findViewById(R.id.btn_get_otp).performClick();
        Host.settle();
        return Host.current;
    }

    /** Types the code into the six OTP boxes, one character each, as the user does. */
    private static void typeOtp(Activity otpScreen, String otp) {
        // Box ids in screen order, so index i of the code goes into box i.
        int[] boxes = {R.id.edt_otp1, R.id.edt_otp2, R.id.edt_otp3, R.id.edt_otp4, R.id.edt_otp5, R.id.edt_otp6};
        // Focus starts on the first box, as a user's tap would, before the boxes are filled in
        // order.
        otpScreen.findViewById(boxes[0]).requestFocus();
        // Exactly six characters are read, so otp must be at least six long or substring throws;
        // for "123456" the fourth box (i = 3) gets substring(3, 4), "4".
        for (int i = 0; i < 6; i++) {
            ((EditText) otpScreen.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        }
    }

    /**
     * The OTP screen with the server's OTP sent. The clock is moved on past the request's 15 s timeout, which Volley
     * measures on SystemClock (standing still under Robolectric), so no task left waiting holds AsyncTask's serial
     * executor for the rest of the JVM.
     */
    private static String otpSent(boolean forgot) {
        // The OTP held before the request, so the wait below ends only once the stub server has
        // issued a new one, not on one left by an earlier step or test.
        String before = StubServer.lastOtp();
        // This mobile is one the server accepts for FO1002; any other screen here fails the test
        // at once.
        assertEquals(OTPActivity.class, askOtp(forgot, "9876500002").getClass());
        // Objects.equals keeps the comparison valid even if either value is null.
        Host.until(() -> !Objects.equals(StubServer.lastOtp(), before), 10000);
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Read again after the wait, so it is the newly issued code.
        return StubServer.lastOtp();
    }

    /** The server's OTP typed in and verified, up to the new-password screen. */
    private static void toPasswordScreen(boolean forgot) {
        // The clock has already been moved past the request timeout inside otpSent, before the
        // code is typed.
        String otp = otpSent(forgot);
        typeOtp(Host.current, otp);
        // 40000 is the limit for the verification round trip to open OTPPasswordActivity.
        Host.until(() -> Host.current instanceof OTPPasswordActivity, 40000);
    }

    /**
     * Logs the given officer in with the seeded starting password and opens change-password from
     * the home pager.
     */
    private static Activity changePasswordScreen(String user) {
        Activity home = Host.login(user, "Field@123");
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(4);
        Host.settle();
        home.findViewById(R.id.btn_change_password).performClick();
        Host.settle();
        assertEquals(ChangePasswordActivity.class, Host.current.getClass());
        return Host.current;
    }

    /**
     * All three fields are filled before one reset click, and the result is left for the caller to
     * read after settling.
     */
    private static void typePasswords(Activity screen, String old, String password, String retyped) {
        ((EditText) screen.findViewById(R.id.edtPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.edtNewPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.edtRetypePassword)).setText(retyped);
        screen.findViewById(R.id.btn_reset).performClick();
        Host.settle();
    }

    // register: a wrong code is refused, the right one leads on
    @Test
    public void registerVerifiesTheServersOtpAndOpensTheNewPasswordScreen() {
        String otp = otpSent(false);
        // A wrong code that differs only in its first digit: '1' becomes '2', anything else
        // becomes '1', so "123456" is typed as "223456" and "934512" as "134512".
        typeOtp(Host.current, (otp.charAt(0) == '1' ? "2" : "1") + otp.substring(1));
        // The refusal shows as a toast, and the screen stays OTPActivity, so the right code can be
        // typed into the same boxes.
        Host.until(() -> "OTP invalid".equals(ShadowToast.getTextOfLatestToast()), 40000);
        assertEquals(OTPActivity.class, Host.current.getClass());
        typeOtp(Host.current, otp);
        Host.until(() -> Host.current instanceof OTPPasswordActivity, 20000);
        // After a correct code, the officer's code and the OTP-user flag are kept in shared prefs;
        // the forgot test shows the reopened app using that flag.
        assertEquals("FO1002", FoMobSharedPrefs.getInstance().getUTKCODE());
        assertTrue(FoMobSharedPrefs.getInstance().isOTPUser());
    }

    // new password
    @Test
    public void forgotPasswordSetsTheNewOneWhichThenLogsIn() {
        // a mobile number the server doesn't hold: the user is sent back, still to recover the password
        askOtp(true, "9000000000");
        // The unknown mobile is refused and a RegisterActivity with an "error" extra comes back;
        // the title shows it is still the forgot flow, so toPasswordScreen reaches askOtp's
        // in-place branch.
        Host.until(() -> Host.current instanceof RegisterActivity && Host.current.getIntent().hasExtra("error"), 20000);
        assertEquals("Forgot password", ((TextView) Host.current.findViewById(R.id.txt_register_title)).getText().toString());
        toPasswordScreen(true);
        Activity screen = Host.start(); // opened again before the password is set: the splash routes the OTP user back
        assertEquals(OTPPasswordActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.edt_new_pwd)).setText("Anil@2025");
        ((EditText) screen.findViewById(R.id.edt_confirm_pwd)).setText("Anil@2025");
        screen.findViewById(R.id.btn_change_pwd).performClick();
        // Checked before any settle, so the toast must already be shown when the click returns.
        assertEquals("Password recover successfully", ShadowToast.getTextOfLatestToast());
        Host.until(() -> Host.current instanceof LoginActivity, 30000);
        // Setting the password clears the OTP-user flag, and the new password then works for a
        // full login.
        assertFalse(FoMobSharedPrefs.getInstance().isOTPUser());
        assertEquals(HomeScreenActivity.class, Host.login("FO1002", "Anil@2025").getClass());
    }

    // change of password
    @Test
    public void changePasswordOnTheServerThenLogsInAgainWithIt() {
        Activity screen = changePasswordScreen("FO1003");
        typePasswords(screen, "Field@123", "Suresh@12", "Suresh@12");
        // The screen finishing is the sign that the server took the change; the toast is read only
        // after it.
        Host.until(screen::isFinishing, 30000);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // After the change the user is logged out, and an alarm whose PendingIntent targets
        // SplashScreenActivity is scheduled; alarms with no operation are skipped before their
        // shadow is read.
        assertFalse(FoMobSharedPrefs.getInstance().isUserLoggedIn());
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.operation != null
                && new ComponentName(Host.app(), SplashScreenActivity.class).equals(shadowOf(alarm.operation).getSavedIntent().getComponent())));
        assertEquals(HomeScreenActivity.class, Host.login("FO1003", "Suresh@12").getClass());
    }

    @Test
    public void registerRefusesEmptyFieldsAndShowsTheServersRefusalOfAnUnknownMobile() {
        // An empty mobile is refused on the device: the same screen stays, with an error on the
        // field.
        Activity screen = askOtp(false, "");
        assertEquals(RegisterActivity.class, screen.getClass());
        assertNotNull(((EditText) screen.findViewById(R.id.edt_mobile)).getError());

        ((EditText) screen.findViewById(R.id.edt_mobile)).setText("9000000000");
        screen.findViewById(R.id.btn_get_otp).performClick();
        // The server's refusal comes back as a new RegisterActivity instance, not screen itself,
        // and its error text carries the 404.
        Host.until(() -> Host.current instanceof RegisterActivity && Host.current != screen, 20000);
        TextView error = Host.current.findViewById(R.id.txt_error);
        assertTrue(error.getText().toString().contains("error 404"));
    }

    @Test
    public void theNewPasswordScreenRefusesEmptyAndMismatchedPasswords() {
        // Launched directly instead of through the OTP flow, so only this screen's own checks run.
        Activity screen = Host.launch(new Intent(Host.app(), OTPPasswordActivity.class));
        screen.findViewById(R.id.btn_change_pwd).performClick();
        // With both fields empty the length rule is the one that fires first.
        assertEquals("Password must be atleast 6 characters", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edt_new_pwd)).setText("Anil@2025");
        ((EditText) screen.findViewById(R.id.edt_confirm_pwd)).setText("Anil@2026");
        screen.findViewById(R.id.btn_change_pwd).performClick();
        assertEquals("Enter same password in both fields", ShadowToast.getTextOfLatestToast());
        // Neither refusal clears the OTP flag or starts another screen.
        assertTrue(FoMobSharedPrefs.getInstance().isOTPUser());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void changePasswordRefusesAMismatchAndAWrongOldPassword() {
        // FO1001 keeps its password, since neither attempt below gets through.
        Activity screen = changePasswordScreen("FO1001");
        typePasswords(screen, "Field@123", "Ravi@2025", "Ravi@2026");
        // A mismatch is caught on the device as an error on the retype field, before any request.
        assertEquals("Passwords don't match", ((EditText) screen.findViewById(R.id.edtRetypePassword)).getError().toString());

        typePasswords(screen, "Wrong@123", "Ravi@2025", "Ravi@2025");
        // The wait needs both a dialog and its message view, so a dialog without txt_message does
        // not end it.
        Host.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_message) != null, 30000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Old password is wrong", ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        // A wrong old password leaves the screen open for another try.
        assertFalse(screen.isFinishing());
    }
}
