package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import a.j.b.f_2;

import lib.common.module.app.base.BaseFragment;
import lib.common.module.app.ui.support.AppUtils;

import com.fansapk.shuiyin.R;

public class UserCenterHomeFragment extends BaseFragment {

    @Override
    public void onStart() {
        // Redirects on every start, not just on creation, so returning here routes again by the
        // current login state.
        super.onStart();
        if (AppUtils.isLoggedIn(requireContext())) {
            f_2.D(requireActivity(), R.id.nav_host_fragment)
                    .navigate(R.id.action_userCenterHomeFragment_to_userCenterPersonalInfoFragment, null);
        } else {
            f_2.D(requireActivity(), R.id.nav_host_fragment)
                    .navigate(R.id.action_userCenterHomeFragment_to_userCenterLoginRegisterFragment, null);
        }
    }
}
