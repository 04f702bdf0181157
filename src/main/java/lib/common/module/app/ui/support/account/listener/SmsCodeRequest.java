/*
 * Disables the button before the request, so repeated taps can't send again while waiting. A
 * failed answer enables it again at once. A success starts a sixty second timer that rewrites the
 * label every second and restores the label and button at the end.
 */
package lib.common.module.app.ui.support.account.listener;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fansapk.shuiyin.R;

import lib.common.module.app.base.ServiceClient;

/**
 * Asks the account service to send an SMS code to a number; the button then counts down before it
 * can ask again.
 */
final class SmsCodeRequest {
    static final long WAIT_MILLIS = 60_000;

    static void send(Fragment fragment, String phoneNumber, TextView button) {
        button.setEnabled(false);
        ServiceClient.call(fragment, "/account/sms", (activity, answer) -> {
            if (!Messages.succeeded(activity, answer)) {
                button.setEnabled(true);
                return;
            }
            Messages.show(activity, R.string.msg_sms_sent);
            new CountDownTimer(WAIT_MILLIS, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds the time left up to whole seconds: 59,500 ms shows 60 and 1,200 ms
                    // shows 2.
                    button.setText(activity.getString(R.string.sms_countdown, (int) ((millisUntilFinished + 999) / 1000)));
                }

                @Override
                public void onFinish() {
                    button.setText(R.string.get_sms);
                    button.setEnabled(true);
                }
            }.start();
        }, "phone", phoneNumber);
    }
}
