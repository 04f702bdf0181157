/*
 * Ends start loading by moving to the editor on any result; the isAdded check skips navigation
 * once the fragment has left its activity, since finding its nav controller needs an attached
 * fragment.
 */
package lib.common.module.app.ui.support;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.draveto.module.smartapp.style.defaultstyle.StartLoadingFragment;
import com.fansapk.shuiyin.R;

/**
 * Ends start loading: on to the editor.
 */
public class StartLoadingCallback implements StartLoadingFragment.LoadCallback {
    private final Fragment fragment;

    public StartLoadingCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean isSuccess) {
        if (fragment.isAdded()) {
            NavHostFragment.findNavController(fragment).navigate(R.id.action_start_loading_to_editor);
        }
    }
}
