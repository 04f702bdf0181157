/*
 * Walks the user centre from the editor's button through its login-or-register, register, login,
 * reset-password and personal-info screens against the server. Each test starts the server and
 * stores the privacy approval before launching, and stops the server afterwards. The server's
 * checkPass field chooses the flow: when set, the register and login screens hide the code field
 * and work by password; when cleared, they show it, and SMS codes read back from the server are
 * typed in. Tests move between screens by waiting for each navigation destination rather than
 * checking at once.
 */
package com.fansapk.shuiyin;

import static com.fansapk.shuiyin.TestSupport.click;
import static com.fansapk.shuiyin.TestSupport.destination;
import static com.fansapk.shuiyin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import lib.common.module.app.ui.support.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.StandInServer;

/** The user centre through the real screens from the editor's user-centre button, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private static final String PHONE = "13800138000";

    private StandInServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer(1, false);
        AppUtils.putBoolean(RuntimeEnvironment.getApplication(), "privacy_policy_approved", true);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void openUserCenter() throws Exception {
        activity = TestSupport.launch();
        waitAt(R.id.editorFragment);
        press(R.id.btn_user_center);
    }

    private void waitAt(int destination) throws Exception {
        waitFor(() -> destination(activity) == destination);
    }

    private void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void press(int id) {
        click(activity.findViewById(id));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for an SMS code on the current screen and returns it, read off the stand-in. */
    private String smsCode() throws Exception {
        press(R.id.btn_get_sms);
        // The server records the code it sent; the test waits for it there, then for the sent
        // toast, and checks the button is disabled after the request.
        waitFor(() -> server.lastCode(PHONE) != null);
        waitForToast(activity.getString(R.string.msg_sms_sent));
        assertFalse(activity.findViewById(R.id.btn_get_sms).isEnabled());
        return server.lastCode(PHONE);
    }

    private void nextStep(String phone) {
        type(R.id.edit_text_phone, phone);
        press(R.id.btn_next);
    }

    @Test
    public void registerWithCodeShowInfoLogOutAndLogInByPassword() throws Exception {
        openUserCenter();
        waitAt(R.id.userCenterLoginRegisterFragment);
        // An empty number and a too-short one are each refused with their own toast, and the
        // screen stays put.
        nextStep("");
        assertEquals(activity.getString(R.string.msg_phone_empty), ShadowToast.getTextOfLatestToast());
        nextStep("12345");
        assertEquals(activity.getString(R.string.msg_phone_invalid), ShadowToast.getTextOfLatestToast());

        nextStep(PHONE);
        // A number with no account leads to the register screen, which here shows the code field.
        waitAt(R.id.userCenterRegisterFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verify_code).getVisibility());
        press(R.id.user_agreement_info);
        // The agreement link opens a dialog whose message is the agreement text; the dialog is
        // dismissed before going on.
        assertEquals(activity.getString(R.string.user_agreement_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.edit_text_password, "secret1");
        press(R.id.btn_register);
        // Registering with the agreement box unchecked is refused.
        assertEquals(activity.getString(R.string.msg_agreement_unchecked), ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.check_privacy)).setChecked(true);
        String code = smsCode();
        // A code sure to differ from the real one: 111111 if the real one is 000000, otherwise
        // 000000.
        type(R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        press(R.id.btn_register);
        waitForToast("Wrong SMS code");
        type(R.id.et_sms_code, code);
        press(R.id.btn_register);
        waitAt(R.id.userCenterPersonalInfoFragment);
        assertEquals(PHONE, ((TextView) activity.findViewById(R.id.phone_number)).getText().toString());
        // The info screen shows the creation date as yyyy/MM/dd and may fill it in after
        // appearing, so the test waits for today's date.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
        waitFor(() -> today.equals(((TextView) activity.findViewById(R.id.create_timestamp)).getText().toString()));

        press(R.id.btn_logout);
        waitAt(R.id.userCenterLoginRegisterFragment);
        assertFalse(AppUtils.isLoggedIn(activity));
        // With checkPass set, the known number goes to the login screen without a code field, for
        // login by password.
        server.checkPass = true;
        nextStep(PHONE);
        waitAt(R.id.userCenterLoginFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.verify_code).getVisibility());
        type(R.id.edit_text_password, "wrong");
        press(R.id.btn_login);
        waitForToast("Wrong password");
        type(R.id.edit_text_password, "secret1");
        press(R.id.btn_login);
        waitAt(R.id.userCenterPersonalInfoFragment);
        assertTrue(AppUtils.isLoggedIn(activity));
    }

    @Test
    public void resetPasswordLogInBySmsAndDeleteTheAccount() throws Exception {
        // Set before registering, so the register screen hides the code field and takes a password
        // only.
        server.checkPass = true;
        openUserCenter();
        waitAt(R.id.userCenterLoginRegisterFragment);
        nextStep(PHONE);
        waitAt(R.id.userCenterRegisterFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.verify_code).getVisibility());
        ((CheckBox) activity.findViewById(R.id.check_privacy)).setChecked(true);
        type(R.id.edit_text_password, "first");
        press(R.id.btn_register);
        waitAt(R.id.userCenterPersonalInfoFragment);
        press(R.id.btn_logout);
        waitAt(R.id.userCenterLoginRegisterFragment);

        // Cleared again, so the login screen needs an SMS code and the reset screen asks for one
        // too.
        server.checkPass = false;
        nextStep(PHONE);
        waitAt(R.id.userCenterLoginFragment);
        press(R.id.forget_pwd);
        waitAt(R.id.userCenterResetPasswordFragment);
        // The forgotten-password link carries the typed number over to the reset screen.
        assertEquals(PHONE, ((EditText) activity.findViewById(R.id.edit_text_phone)).getText().toString());
        type(R.id.et_sms_code, smsCode());
        type(R.id.edit_text_password, "second");
        press(R.id.btn_reset_password);
        waitAt(R.id.userCenterLoginFragment);
        type(R.id.et_sms_code, smsCode());
        press(R.id.btn_login);
        waitAt(R.id.userCenterPersonalInfoFragment);

        press(R.id.delete_user_container);
        // Confirming the delete dialog logs out; the same number then leads to the register
        // screen, so the server no longer knows it.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitAt(R.id.userCenterLoginRegisterFragment);
        assertFalse(AppUtils.isLoggedIn(activity));
        nextStep(PHONE);
        waitAt(R.id.userCenterRegisterFragment);
    }

    @Test
    public void aTokenTheServiceNoLongerKnowsLogsOut() throws Exception {
        // Stores a login whose token the server does not know.
        AppUtils.login(RuntimeEnvironment.getApplication(),
                new JSONObject().put("token", "forgotten").put("phone", PHONE).put("create_timestamp", 1L));
        openUserCenter();
        waitAt(R.id.userCenterLoginRegisterFragment);
        // Opening the user centre with that token shows the logged-out toast and clears the stored
        // login.
        assertEquals(activity.getString(R.string.msg_logged_out), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isLoggedIn(activity));
    }
}
