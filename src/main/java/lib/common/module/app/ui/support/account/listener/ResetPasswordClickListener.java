/*
 * Checks that the SMS code and then the new password are not empty, reporting the first gap with a
 * toast, and sends phone, code and password to the reset endpoint. On success a toast confirms and
 * the screen pops the back stack instead of navigating forward, so the user returns to the screen
 * beneath it.
 */
package lib.common.module.app.ui.support.account.listener;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterResetPasswordFragment;
import com.fansapk.shuiyin.R;

import lib.common.module.app.base.ServiceClient;

/**
 * Sets a new password with the SMS code, then back to login.
 */
public class ResetPasswordClickListener implements View.OnClickListener {
    private final UserCenterResetPasswordFragment fragment;

    public ResetPasswordClickListener(UserCenterResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String code = fragment.smsCodeEdit.getText().toString();
        String password = fragment.passwordEdit.getText().toString();
        if (code.isEmpty()) {
            Messages.show(v.getContext(), R.string.msg_sms_code_empty);
        } else if (password.isEmpty()) {
            Messages.show(v.getContext(), R.string.msg_password_empty);
        } else {
            ServiceClient.call(fragment, "/account/reset", (activity, answer) -> {
                if (Messages.succeeded(activity, answer)) {
                    Messages.show(activity, R.string.msg_reset_ok);
                    NavHostFragment.findNavController(fragment).popBackStack();
                }
            }, "phone", fragment.phoneNumber, "code", code, "password", password);
        }
    }
}
