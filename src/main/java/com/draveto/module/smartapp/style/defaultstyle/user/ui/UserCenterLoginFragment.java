/*
 * Login form for a phone number passed in the arguments. is_check_pass chooses between password
 * login and SMS-code login. The phone, password and code fields are kept as public fields. The
 * fragment itself is handed to the SMS, login and forgot-password click listeners.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import lib.common.module.app.base.BaseFragment;
import lib.common.module.app.ui.support.account.listener.ForgetPasswordClickListener;
import lib.common.module.app.ui.support.account.listener.LoginClickListener;
import lib.common.module.app.ui.support.account.listener.LoginGetSmsClickListener;

import com.fansapk.shuiyin.R;

public class UserCenterLoginFragment extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;

    public boolean isCheckPass;
    public String phoneNumber;
    public View verifyCodeView;
    public EditText passwordEdit;
    public EditText smsCodeEdit;
    public TextView smsButton;

    public UserCenterLoginFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_login);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the fragment was opened without arguments. A missing
        // is_check_pass means SMS-code mode.
        isCheckPass = requireArguments().getBoolean("is_check_pass", false);
        phoneNumber = requireArguments().getString("phone_number");
        verifyCodeView = view.findViewById(R.id.verify_code);
        // The code row and the password field are always shown in opposite states. In password
        // mode the password is visible and the code row is hidden, and the reverse in SMS-code
        // mode.
        verifyCodeView.setVisibility(isCheckPass ? View.GONE : View.VISIBLE);

        EditText phoneEdit = view.findViewById(R.id.edit_text_phone);
        phoneEdit.setText(phoneNumber);
        // The phone field cannot take focus, so the number chosen earlier cannot be edited here.
        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(false);
        passwordEdit = view.findViewById(R.id.edit_text_password);
        passwordEdit.setVisibility(isCheckPass ? View.VISIBLE : View.GONE);
        passwordEdit.requestFocus();
        smsCodeEdit = view.findViewById(R.id.et_sms_code);
        smsButton = view.findViewById(R.id.btn_get_sms);
        smsButton.setOnClickListener(new LoginGetSmsClickListener(this));

        View btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new LoginClickListener(this));

        // The forgot-password listener also receives this fragment.
        view.findViewById(R.id.forget_pwd).setOnClickListener(new ForgetPasswordClickListener(this));
    }
}
