/*
 * Shows the user agreement title and text in a dialog whose only button closes it; nothing is
 * stored and there is no navigation.
 */
package lib.common.module.app.ui.support.account.listener;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fansapk.shuiyin.R;

/**
 * Shows the user agreement text.
 */
public class UserAgreementClickListener implements View.OnClickListener {
    private final Fragment fragment;

    public UserAgreementClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.user_agreement_title)
                .setMessage(R.string.user_agreement_text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
