/*
 * First step of login and registration: asks for a phone number and gives the field to the
 * next-step listener.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import lib.common.module.app.base.BaseFragment;
import lib.common.module.app.ui.support.account.listener.NextStepClickListener;

import com.fansapk.shuiyin.R;

public class UserCenterLoginRegisterFragment extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;


    public UserCenterLoginRegisterFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_login_register);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText phoneEdit = view.findViewById(R.id.edit_text_phone);
        // The phone field takes focus as soon as the screen opens.
        phoneEdit.requestFocus();

        // The listener receives the EditText itself, not its text, so it reads whatever has been
        // typed when the button is clicked.
        view.findViewById(R.id.btn_next).setOnClickListener(new NextStepClickListener(this, phoneEdit));
    }

}
