/*
 * Handles the account info answer through one shared callback that holds no state of its own. An
 * UNKNOWN_TOKEN code logs out, shows a toast and, if personal info is showing, goes back to phone
 * entry. Any other failure only shows the service message. Success stores the data through
 * AppUtils and, when personal info is showing, fills its phone number and creation date from the
 * stored values.
 */
package lib.common.module.app.ui.support.account.listener;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.fansapk.shuiyin.R;

import lib.common.module.app.base.ServiceClient;
import lib.common.module.app.ui.support.AppUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores the account info and shows it on the personal info screen; a token that the service no
 * longer knows logs the user out.
 */
public final class UserInfoCallback implements ServiceClient.Callback {
    public static final UserInfoCallback INSTANCE = new UserInfoCallback();

    @Override
    public void onAnswer(FragmentActivity activity, JSONObject answer) {
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        // Checked because the answer can arrive after the user has left personal info, and both
        // the navigate action and the two views exist only there.
        boolean onPersonalInfo = navController.getCurrentDestination() != null
                && navController.getCurrentDestination().getId() == R.id.userCenterPersonalInfoFragment;
        // Tested before succeeded, so an unknown token gets the logged-out toast instead of the
        // service message.
        if (answer.optInt("code", -1) == ServiceClient.UNKNOWN_TOKEN) {
            AppUtils.logout(activity);
            Messages.show(activity, R.string.msg_logged_out);
            if (onPersonalInfo) {
                navController.navigate(R.id.action_userCenterPersonalInfoFragment_to_userCenterLoginRegisterFragment);
            }
        } else if (Messages.succeeded(activity, answer)) {
            AppUtils.storeUserInfo(activity, answer.optJSONObject("data"));
            // Shows the values just stored, not the raw answer; the timestamp is read as
            // milliseconds since the epoch and printed as yyyy/MM/dd in the device locale, so 0,
            // used when none is stored, prints 1970/01/01 in a UTC time zone.
            if (onPersonalInfo) {
                ((TextView) activity.findViewById(R.id.phone_number))
                        .setText(AppUtils.getString(activity, AppUtils.KEY_PHONE_NUMBER, ""));
                ((TextView) activity.findViewById(R.id.create_timestamp)).setText(new SimpleDateFormat("yyyy/MM/dd",
                        Locale.getDefault()).format(new Date(AppUtils.getLong(activity, AppUtils.KEY_CREATE_TIMESTAMP, 0))));
            }
        }
    }
}
