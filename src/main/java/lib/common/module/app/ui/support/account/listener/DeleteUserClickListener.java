/*
 * Asks for confirmation, and only the positive button calls the account delete endpoint with the
 * stored token, or an empty string when none is stored. A successful answer shows a toast and then
 * runs the same logout path as the logout button, clearing the login and going back to phone
 * entry; a failed answer only shows the service message.
 */
package lib.common.module.app.ui.support.account.listener;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fansapk.shuiyin.R;

import lib.common.module.app.base.ServiceClient;
import lib.common.module.app.ui.support.AppUtils;

/**
 * Asks to confirm, deletes the account at the service, and logs out.
 */
public class DeleteUserClickListener implements View.OnClickListener {
    private final Fragment fragment;

    public DeleteUserClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(fragment.requireContext())
                .setMessage(R.string.delete_account_confirm)
                .setPositiveButton(R.string.delete_account, (dialog, which) -> ServiceClient.call(fragment, "/account/delete",
                        (activity, answer) -> {
                            if (Messages.succeeded(activity, answer)) {
                                Messages.show(activity, R.string.msg_deleted);
                                LogoutClickListener.logout(fragment);
                            }
                        }, "token", AppUtils.getString(fragment.requireContext(), AppUtils.KEY_TOKEN, "")))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
