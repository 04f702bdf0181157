/*
 * Loading screen that starts an update check each time it resumes. The check is given the
 * configured app id, the channel and the installed version. Its result goes to an UpdateCallback
 * that wraps a StartLoadingCallback for this fragment.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import androidx.fragment.app.Fragment;

import lib.common.module.appinfo.AppInfoUtils;
import lib.common.module.update.UpdateChecker;
import lib.common.module.app.base.AppConfig;
import lib.common.module.app.ui.support.StartLoadingCallback;
import lib.common.module.app.ui.support.UpdateCallback;

import com.fansapk.shuiyin.R;

public class StartLoadingFragment extends Fragment {

    public static final int DEFAULT_STATE = 0;

    public StartLoadingFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_start_loading);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new callback is built on every resume, so coming back to this screen runs the check
        // again.
        StartLoadingCallback loadCallback = new StartLoadingCallback(this);
        new UpdateChecker(requireActivity()).update(
                AppConfig.instance.updateAppId,
                AppConfig.instance.updateChannel,
                AppInfoUtils.getAppVersion(requireContext()),
                new UpdateCallback(this, loadCallback));
    }

    /**
     * Result hook that reports a single success flag.
     */
    public interface LoadCallback {
        void onResult(boolean isSuccess);
    }
}
