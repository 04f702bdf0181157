/*
 * Registration form for the phone number passed in the arguments. is_check_pass hides the SMS-code
 * row. The form also holds a privacy checkbox and links to the user agreement and the privacy
 * info. Its inputs are kept as public fields, and the fragment itself is given to each click
 * listener.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import lib.common.module.app.base.BaseFragment;
import lib.common.module.app.ui.support.account.listener.PrivacyInfoClickListener;
import lib.common.module.app.ui.support.account.listener.RegisterClickListener;
import lib.common.module.app.ui.support.account.listener.RegisterGetSmsClickListener;
import lib.common.module.app.ui.support.account.listener.UserAgreementClickListener;

import com.fansapk.shuiyin.R;

public class UserCenterRegisterFragment extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;

    public boolean isCheckPass;
    public String phoneNumber;
    public View verifyCodeView;
    public EditText passwordEdit;
    public EditText smsCodeEdit;
    public TextView smsButton;
    public CheckBox privacyCheckBox;

    public UserCenterRegisterFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_register);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws when the fragment has no arguments. A missing flag defaults to
        // showing the code row.
        isCheckPass = requireArguments().getBoolean("is_check_pass", false);
        phoneNumber = requireArguments().getString("phone_number");
        verifyCodeView = view.findViewById(R.id.verify_code);
        // Only the code row depends on the flag. Unlike the login form, the password field stays
        // visible in both modes.
        verifyCodeView.setVisibility(isCheckPass ? View.GONE : View.VISIBLE);

        EditText phoneEdit = view.findViewById(R.id.edit_text_phone);
        phoneEdit.setText(phoneNumber);
        // The phone field cannot take focus, so the number from the previous step stays as it was.
        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(false);
        passwordEdit = view.findViewById(R.id.edit_text_password);
        // The password field takes focus first.
        passwordEdit.requestFocus();
        // Stored on the fragment, which is what each listener below receives.
        privacyCheckBox = view.findViewById(R.id.check_privacy);
        smsCodeEdit = view.findViewById(R.id.et_sms_code);
        smsButton = view.findViewById(R.id.btn_get_sms);
        smsButton.setOnClickListener(new RegisterGetSmsClickListener(this));

        View tvUserAgreement = view.findViewById(R.id.user_agreement_info);
        // The user-agreement and privacy links each get their own listener, separate from the
        // register button.
        tvUserAgreement.setOnClickListener(new UserAgreementClickListener(this));
        View tvPrivacy = view.findViewById(R.id.privacy_info);
        tvPrivacy.setOnClickListener(new PrivacyInfoClickListener(this));
        View tvRegister = view.findViewById(R.id.btn_register);
        tvRegister.setOnClickListener(new RegisterClickListener(this));
    }
}
