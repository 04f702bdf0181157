/*
 * Handles the update service's answer during start loading: it either passes straight on to the
 * wrapped load callback or shows a non-cancelable dialog offering the newer version. The load
 * callback gets false only when the answer's code is not OK; every other path reports true.
 * Choosing to update opens the store listing for this package, and when that opens the load
 * callback is not called.
 */
package lib.common.module.app.ui.support;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartapp.style.defaultstyle.StartLoadingFragment;
import com.fansapk.shuiyin.R;

import lib.common.module.app.base.ServiceClient;

import org.json.JSONObject;

/**
 * Offers a newer version in a dialog; without one, on 'Later', or when the service can't be
 * reached, hands on to the load callback.
 */
public class UpdateCallback implements ServiceClient.Callback {
    private final Fragment fragment;
    private final StartLoadingFragment.LoadCallback loadCallback;

    public UpdateCallback(Fragment fragment, StartLoadingFragment.LoadCallback loadCallback) {
        this.fragment = fragment;
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAnswer(FragmentActivity activity, JSONObject answer) {
        // An answer that arrives after the fragment has left is dropped, so no dialog or
        // navigation is started for a screen that is gone.
        if (!fragment.isAdded()) {
            return;
        }
        // A missing code falls back to -1, which counts as not reached.
        boolean reached = answer.optInt("code", -1) == ServiceClient.OK;
        JSONObject data = answer.optJSONObject("data");
        if (!reached || data == null || !data.optBoolean("has_update")) {
            loadCallback.onResult(reached);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, data.optInt("version")))
                .setMessage(data.optString("notes"))
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // With no app to open the store link, the update is skipped and loading
                        // goes on just as after Later.
                        loadCallback.onResult(true);
                    }
                })
                .setNegativeButton(R.string.update_later, (dialog, which) -> loadCallback.onResult(true))
                .show();
    }
}
