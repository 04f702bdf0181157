/*
 * Logs out through AppUtils, confirms with a toast and navigates from personal info back to phone
 * entry; the static logout is shared with account deletion.
 */
package lib.common.module.app.ui.support.account.listener;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.fansapk.shuiyin.R;

import lib.common.module.app.ui.support.AppUtils;

/**
 * Clears the login and goes back to phone entry.
 */
public class LogoutClickListener implements View.OnClickListener {
    private final Fragment fragment;

    public LogoutClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        logout(fragment);
    }

    /**
     * Uses the personal info screen's action, so it must run while that screen is the current
     * destination.
     */
    static void logout(Fragment fragment) {
        AppUtils.logout(fragment.requireContext());
        Messages.show(fragment.requireContext(), R.string.msg_logged_out);
        NavHostFragment.findNavController(fragment)
                .navigate(R.id.action_userCenterPersonalInfoFragment_to_userCenterLoginRegisterFragment);
    }
}
