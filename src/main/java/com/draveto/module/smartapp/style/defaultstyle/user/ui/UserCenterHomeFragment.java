/*
 * Routing screen: on every start it sends a logged-in user to the personal info page and everyone
 * else to the login/register page.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import androidx.navigation.Navigation;

import lib.common.module.app.base.BaseFragment;
import lib.common.module.app.ui.support.AppUtils;

import com.fansapk.shuiyin.R;

public class UserCenterHomeFragment extends BaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart rather than once, so the choice is made again each time this screen
        // becomes visible.
        if (AppUtils.isLoggedIn(requireContext())) {
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                    .navigate(R.id.action_userCenterHomeFragment_to_userCenterPersonalInfoFragment, null);
        } else {
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                    .navigate(R.id.action_userCenterHomeFragment_to_userCenterLoginRegisterFragment, null);
        }
    }
}
