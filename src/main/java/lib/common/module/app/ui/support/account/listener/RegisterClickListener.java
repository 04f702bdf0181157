/*
 * Checks the register screen's inputs in order, the agreement box first, then the password, then
 * the SMS code only when isCheckPass is false, and shows the first failure as a toast. When all
 * pass it sends phone, password and code to the register endpoint. A successful answer is stored
 * through AppUtils.login, confirmed with a toast and followed by navigation to personal info.
 */
package lib.common.module.app.ui.support.account.listener;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterRegisterFragment;
import com.fansapk.shuiyin.R;

import lib.common.module.app.base.ServiceClient;
import lib.common.module.app.ui.support.AppUtils;

/**
 * Register with the agreement ticked, a password and, unless is_check_pass, the SMS code; on
 * success logged in and to personal info.
 */
public class RegisterClickListener implements View.OnClickListener {
    private final UserCenterRegisterFragment fragment;

    public RegisterClickListener(UserCenterRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String password = fragment.passwordEdit.getText().toString();
        String code = fragment.smsCodeEdit.getText().toString();
        if (!fragment.privacyCheckBox.isChecked()) {
            Messages.show(v.getContext(), R.string.msg_agreement_unchecked);
        } else if (password.isEmpty()) {
            Messages.show(v.getContext(), R.string.msg_password_empty);
        } else if (!fragment.isCheckPass && code.isEmpty()) {
            Messages.show(v.getContext(), R.string.msg_sms_code_empty);
        } else {
            // The code field is sent in every case, empty when isCheckPass lets it be left out.
            ServiceClient.call(fragment, "/account/register", (activity, answer) -> {
                if (Messages.succeeded(activity, answer)) {
                    AppUtils.login(activity, answer.optJSONObject("data"));
                    Messages.show(activity, R.string.msg_register_ok);
                    NavHostFragment.findNavController(fragment)
                            .navigate(R.id.action_userCenterRegisterFragment_to_userCenterPersonalInfoFragment);
                }
            }, "phone", fragment.phoneNumber, "password", password, "code", code);
        }
    }
}
