/*
 * Account page built from stored values: the creation date and phone number. It wires the logout
 * and delete-account actions and asks for fresh user info every time the page starts.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lib.common.module.app.base.BaseFragment;
import lib.common.module.app.ui.support.AppUtils;
import lib.common.module.app.ui.support.account.listener.DeleteUserClickListener;
import lib.common.module.app.ui.support.account.listener.LogoutClickListener;
import lib.common.module.app.ui.support.account.listener.UserInfoCallback;

import com.fansapk.shuiyin.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserCenterPersonalInfoFragment extends BaseFragment {

    public static final int DEFAULT_VALUE = 0;

    public UserCenterPersonalInfoFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_personal_info);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a stored timestamp this falls back to 0, so the page shows the date of the epoch
        // start in the device's time zone.
        long createTimestamp = AppUtils.getLong(requireContext(), "key_create_timestamp", DEFAULT_VALUE);
        TextView tvCreateTime = view.findViewById(R.id.create_timestamp);
        // Formatted as year/month/day in the device's default locale.
        tvCreateTime.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
                .format(new Date(createTimestamp)));

        // A missing phone number shows as empty text.
        String phoneNumber = AppUtils.getString(requireContext(), "key_phone_number", "");
        ((TextView) view.findViewById(R.id.phone_number)).setText(phoneNumber);

        view.findViewById(R.id.btn_logout).setOnClickListener(new LogoutClickListener(this));

        view.findViewById(R.id.delete_user_container).setOnClickListener(new DeleteUserClickListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. The fields above are filled from stored values only in
        // onViewCreated.
        AppUtils.refreshUserInfo(requireActivity(), UserInfoCallback.INSTANCE);
    }
}
