/*
 * Reads and writes one private SharedPreferences file, and the login state is whether a token is
 * stored there. login and storeUserInfo save an account answer's fields, and logout clears them.
 * refreshUserInfo asks the service using the stored token.
 */
package lib.common.module.app.ui.support;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import lib.common.module.app.base.ServiceClient;

import org.json.JSONObject;

/**
 * Settings kept in SharedPreferences, and the login state.
 */
public class AppUtils {
    public static final String KEY_TOKEN = "key_token";
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    public static final String KEY_CREATE_TIMESTAMP = "key_create_timestamp";

    /**
     * Every method opens the same file by name, so all keys share one store.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, while the in-memory value changes at once.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static boolean isLoggedIn(Context context) {
        // Only the token's presence counts; the phone and timestamp are not checked.
        return preferences(context).contains(KEY_TOKEN);
    }

    /** Stores the account from a login or register answer's data: token, phone, create_timestamp. */
    public static void login(Context context, JSONObject account) {
        // The token is saved in its own edit, before the other fields.
        preferences(context).edit().putString(KEY_TOKEN, account.optString("token")).apply();
        storeUserInfo(context, account);
    }

    /** Stores phone and create_timestamp (milliseconds) of the account's info. */
    public static void storeUserInfo(Context context, JSONObject info) {
        // Missing fields are stored as the defaults of optString and optLong, which do not throw.
        preferences(context).edit()
                .putString(KEY_PHONE_NUMBER, info.optString("phone"))
                .putLong(KEY_CREATE_TIMESTAMP, info.optLong("create_timestamp"))
                .apply();
    }

    public static void logout(Context context) {
        // One edit removes all three keys, so isLoggedIn is false afterwards.
        preferences(context).edit().remove(KEY_TOKEN).remove(KEY_PHONE_NUMBER).remove(KEY_CREATE_TIMESTAMP).apply();
    }

    /** Asks the account service for the logged-in account's info; the answer goes to callback. */
    public static void refreshUserInfo(FragmentActivity activity, ServiceClient.Callback callback) {
        // The token is read from preferences at call time and sent as a form field.
        ServiceClient.call(activity, "/account/info", callback, "token", getString(activity, KEY_TOKEN, ""));
    }
}
