/*
 * Opens the reset password screen from the login screen and passes the login screen's phoneNumber
 * under the phone_number argument, so the reset screen receives the number already entered.
 */
package lib.common.module.app.ui.support.account.listener;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterLoginFragment;
import com.fansapk.shuiyin.R;

/**
 * To reset password, with the number.
 */
public class ForgetPasswordClickListener implements View.OnClickListener {
    private final UserCenterLoginFragment fragment;

    public ForgetPasswordClickListener(UserCenterLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        args.putString("phone_number", fragment.phoneNumber);
        NavHostFragment.findNavController(fragment)
                .navigate(R.id.action_userCenterLoginFragment_to_userCenterResetPasswordFragment, args);
    }
}
