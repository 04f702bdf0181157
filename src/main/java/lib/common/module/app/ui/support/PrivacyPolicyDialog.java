/*
 * Shows the launch gate as a DialogFragment holding an AlertDialog with the privacy policy. Agree
 * stores the approval flag through AppUtils, moves the activity's nav host on to start loading and
 * then tells callback. Disagree finishes the activity and then tells callback. The callback field
 * starts as a do-nothing implementation, so a caller only needs to assign it to listen.
 */
package lib.common.module.app.ui.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.fansapk.shuiyin.R;

/**
 * The privacy policy with Agree and Disagree. Agree stores the approval and goes on to start
 * loading; Disagree closes the app.
 */
public class PrivacyPolicyDialog extends DialogFragment {
    /**
     * Both methods have empty defaults, so this starting value lets the buttons call it without a
     * null check; assigning a new one replaces it rather than adding a second listener.
     */
    public Callback callback = new Callback() {
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without this, Back or a touch outside would dismiss the gate with neither choice made
        // and nothing stored.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.privacy_policy_title)
                .setMessage(R.string.privacy_policy_text)
                .setPositiveButton(R.string.agree, (dialog, which) -> {
                    FragmentActivity activity = requireActivity();
                    AppUtils.putBoolean(activity, "privacy_policy_approved", true);
                    Navigation.findNavController(activity, R.id.nav_host_fragment)
                            .navigate(R.id.action_privacy_policy_to_start_loading);
                    callback.onAgree();
                })
                .setNegativeButton(R.string.disagree, (dialog, which) -> {
                    requireActivity().finish();
                    callback.onDisagree();
                })
                .create();
    }

    /** Told after each choice. */
    public interface Callback {
        default void onAgree() {
        }

        default void onDisagree() {
        }
    }
}
