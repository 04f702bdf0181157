/*
 * Password reset form for the phone number passed in the arguments. It holds fields for a new
 * password and an SMS code, plus a button that requests the code. The fragment itself is given to
 * the get-code and reset listeners.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import lib.common.module.app.base.BaseFragment;
import lib.common.module.app.ui.support.account.listener.ResetPasswordClickListener;
import lib.common.module.app.ui.support.account.listener.ResetPasswordGetSmsClickListener;

import com.fansapk.shuiyin.R;

public class UserCenterResetPasswordFragment extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;

    public String phoneNumber;

    public EditText passwordEdit;
    public EditText smsCodeEdit;
    public TextView smsButton;

    public UserCenterResetPasswordFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_reset_password);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the fragment was opened without arguments. A missing
        // phone_number leaves the field empty.
        phoneNumber = requireArguments().getString("phone_number");
        EditText phoneEdit = view.findViewById(R.id.edit_text_phone);
        phoneEdit.setText(phoneNumber);
        // The phone field cannot take focus, so the reset applies to the number passed in.
        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(false);
        passwordEdit = view.findViewById(R.id.edit_text_password);
        smsCodeEdit = view.findViewById(R.id.et_sms_code);
        smsButton = view.findViewById(R.id.btn_get_sms);
        // The get-code button and the reset button each receive this fragment, whose public fields
        // hold the inputs.
        smsButton.setOnClickListener(new ResetPasswordGetSmsClickListener(this));

        View resetPasswordButton = view.findViewById(R.id.btn_reset_password);
        resetPasswordButton.setOnClickListener(new ResetPasswordClickListener(this));
    }
}
