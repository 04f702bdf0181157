/*
 * Sends the login request for the login screen's number with either a password or an SMS code,
 * chosen by the screen's isCheckPass flag, after refusing an empty value with a toast. On success
 * the answer's data goes to AppUtils.login, a toast confirms and the screen moves to personal
 * info; a failed answer only shows the service message.
 */
package lib.common.module.app.ui.support.account.listener;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterLoginFragment;
import com.fansapk.shuiyin.R;

import lib.common.module.app.base.ServiceClient;
import lib.common.module.app.ui.support.AppUtils;

/**
 * Login by password when is_check_pass, else by SMS code; on success to personal info.
 */
public class LoginClickListener implements View.OnClickListener {
    private final UserCenterLoginFragment fragment;

    public LoginClickListener(UserCenterLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The field name sent follows the same flag as the input that is read, so with isCheckPass
        // true the request carries password with the typed text, otherwise code with it.
        String name = fragment.isCheckPass ? "password" : "code";
        String value = (fragment.isCheckPass ? fragment.passwordEdit : fragment.smsCodeEdit).getText().toString();
        if (value.isEmpty()) {
            Messages.show(v.getContext(), fragment.isCheckPass ? R.string.msg_password_empty : R.string.msg_sms_code_empty);
            return;
        }
        ServiceClient.call(fragment, "/account/login", (activity, answer) -> {
            if (Messages.succeeded(activity, answer)) {
                AppUtils.login(activity, answer.optJSONObject("data"));
                Messages.show(activity, R.string.msg_login_ok);
                NavHostFragment.findNavController(fragment)
                        .navigate(R.id.action_userCenterLoginFragment_to_userCenterPersonalInfoFragment);
            }
        }, "phone", fragment.phoneNumber, name, value);
    }
}
