/*
 * Checks the number typed on phone entry, asks the account check endpoint about it, and navigates
 * to login when the answer says registered or to register otherwise. Both targets receive the
 * trimmed number and the answer's is_check_pass flag as arguments.
 */
package lib.common.module.app.ui.support.account.listener;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.fansapk.shuiyin.R;

import lib.common.module.app.base.ServiceClient;

import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Phone entry, next step: to login when the number is registered, else to register.
 */
public class NextStepClickListener implements View.OnClickListener {
    /** A mainland mobile number: 11 digits starting with 1. */
    public static final Pattern PHONE_NUMBER = Pattern.compile("1\\d{10}");

    private final Fragment fragment;
    private final EditText phoneEdit;

    public NextStepClickListener(Fragment fragment, EditText phoneEdit) {
        this.fragment = fragment;
        this.phoneEdit = phoneEdit;
    }

    @Override
    public void onClick(View v) {
        // Trimmed so spaces typed around the number neither fail the pattern nor reach the
        // service.
        String phoneNumber = phoneEdit.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            Messages.show(v.getContext(), R.string.msg_phone_empty);
            return;
        }
        // matches() needs the whole string to fit, so exactly 11 digits starting with 1 pass,
        // while a ten digit 1234567890 or an 11 digit number starting with 2 fail.
        if (!PHONE_NUMBER.matcher(phoneNumber).matches()) {
            Messages.show(v.getContext(), R.string.msg_phone_invalid);
            return;
        }
        ServiceClient.call(fragment, "/account/check", (activity, answer) -> {
            if (!Messages.succeeded(activity, answer)) {
                return;
            }
            JSONObject data = answer.optJSONObject("data");
            Bundle args = new Bundle();
            args.putString("phone_number", phoneNumber);
            args.putBoolean("is_check_pass", data.optBoolean("is_check_pass"));
            // A missing registered value reads as false and leads to register.
            NavHostFragment.findNavController(fragment).navigate(data.optBoolean("registered")
                    ? R.id.action_userCenterLoginRegisterFragment_to_userCenterLoginFragment
                    : R.id.action_userCenterLoginRegisterFragment_to_userCenterRegisterFragment, args);
        }, "phone", phoneNumber);
    }
}
