/*
 * Shows short toasts for the account screens and checks service answers, so every listener reports
 * success and failure the same way.
 */
package lib.common.module.app.ui.support.account.listener;

import android.content.Context;
import android.widget.Toast;

import lib.common.module.app.base.ServiceClient;

import org.json.JSONObject;

/**
 * Messages of the account screens, as Toasts.
 */
final class Messages {

    static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    static void show(Context context, int textId) {
        show(context, context.getString(textId));
    }

    /** True for a successful answer; otherwise shows the answer's message. */
    static boolean succeeded(Context context, JSONObject answer) {
        // A missing code falls back to -1 and is handled like any other failure: the answer's msg
        // is shown and false returned.
        if (answer.optInt("code", -1) == ServiceClient.OK) {
            return true;
        }
        show(context, answer.optString("msg"));
        return false;
    }
}
