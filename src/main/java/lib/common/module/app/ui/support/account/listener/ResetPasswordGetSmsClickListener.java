/*
 * Hands the reset screen's number and its SMS button to SmsCodeRequest, which disables the button,
 * requests the code and runs the countdown.
 */
package lib.common.module.app.ui.support.account.listener;

import android.view.View;

import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterResetPasswordFragment;

/**
 * Get-code button: an SMS code for the screen's number.
 */
public class ResetPasswordGetSmsClickListener implements View.OnClickListener {
    private final UserCenterResetPasswordFragment fragment;

    public ResetPasswordGetSmsClickListener(UserCenterResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SmsCodeRequest.send(fragment, fragment.phoneNumber, fragment.smsButton);
    }
}
