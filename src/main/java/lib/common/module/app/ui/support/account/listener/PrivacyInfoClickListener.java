/*
 * Shows the privacy policy title and text in a dialog whose only button closes it; unlike the
 * launch gate it stores nothing and does not navigate.
 */
package lib.common.module.app.ui.support.account.listener;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fansapk.shuiyin.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyInfoClickListener implements View.OnClickListener {
    private final Fragment fragment;

    public PrivacyInfoClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.privacy_policy_title)
                .setMessage(R.string.privacy_policy_text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
