/*
 * Gate at the start of the app: it skips straight to the loading screen when the privacy policy
 * counts as approved. Otherwise it shows the app's name and icon and opens the privacy policy
 * dialog. Approval is read from a stored flag.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import lib.common.module.appinfo.AppInfoUtils;
import lib.common.module.app.ui.support.AppUtils;
import lib.common.module.app.ui.support.PrivacyPolicyDialog;

import com.fansapk.shuiyin.R;

public class PrivacyPolicyFragment extends Fragment {

    public PrivacyPolicyFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_privacy_policy);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the stored first_install_versioncode flag is true, approval is recorded before the
        // check. Such installs therefore never see the dialog.
        boolean firstInstall = AppUtils.getBoolean(requireContext(),
                "first_install_versioncode", false);
        if (firstInstall) {
            AppUtils.putBoolean(requireContext(),
                    "privacy_policy_approved", true);
        }
        boolean firstPrivacyPolicy = AppUtils.getBoolean(requireContext(),
                "privacy_policy_approved", false);
        if (firstPrivacyPolicy) {
            // The return keeps the views below from being filled once this fragment has navigated
            // away.
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                    .navigate(R.id.action_privacy_policy_to_start_loading, null);
            return;
        }

        TextView tvAppName = view.findViewById(R.id.name);
        tvAppName.setText(AppInfoUtils.getAppName(requireContext()));
        ImageView ivAppIcon = view.findViewById(R.id.icon);
        ivAppIcon.setImageDrawable(AppInfoUtils.getAppIcon(requireContext()));

        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        // The callback overrides nothing, so the dialog gets the callback type's default
        // behaviour.
        dialog.callback = new PrivacyPolicyDialog.Callback() {
        };
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        dialog.show(getChildFragmentManager(), "privacyPolicy");
    }
}
