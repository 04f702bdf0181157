/*
 * Builds a form body from name-value pairs, sends it by HTTP POST on the shared AsyncTask pool,
 * and parses the reply as JSON; any failure becomes a code -1 answer instead of an exception. The
 * reply is posted to the main looper. It is dropped if the activity was destroyed or, through the
 * Fragment overload, if the fragment is no longer added.
 */
package lib.common.module.app.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fansapk.shuiyin.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts a form to the account and update services at AppConfig's address off the main thread and
 * hands the JSON answer, {"code":0,"data":{..}} or {"code":N,"msg":".."}, back on the main thread.
 * A failed request answers code -1 with the network error message.
 */
public final class ServiceClient {
    /**
     * Values callers compare against an answer's code field; a failed request uses -1 instead.
     */
    public static final int OK = 0;
    public static final int UNKNOWN_TOKEN = 2;

    public interface Callback {
        void onAnswer(FragmentActivity activity, JSONObject answer);
    }

    /** Answers only while the fragment is added. */
    public static void call(Fragment fragment, String path, Callback callback, String... params) {
        // requireActivity throws when the fragment is not attached, so this overload must be
        // called while it is.
        call(fragment.requireActivity(), path, (activity, answer) -> {
            if (fragment.isAdded()) {
                callback.onAnswer(activity, answer);
            }
        }, params);
    }

    /** Answers only while the activity is not destroyed. params: name, value, name, value... */
    public static void call(FragmentActivity activity, String path, Callback callback, String... params) {
        // The address is read when the call is made, so it must be set first; path is appended as
        // it is.
        String url = AppConfig.instance.serviceUrl + path;
        // The message is read on the calling thread, before the background work starts.
        String networkError = activity.getString(R.string.msg_network_error);
        Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            JSONObject answer;
            try {
                // An HTTP error status makes getInputStream throw IOException, and an unparsable
                // body throws JSONException, so both end as code -1.
                answer = post(url, params);
            } catch (IOException | JSONException e) {
                answer = new JSONObject();
                try {
                    answer.put("code", -1).put("msg", networkError);
                } catch (JSONException ignored) {
                }
            }
            // Copied to a final local so the posted lambda can capture it.
            JSONObject result = answer;
            main.post(() -> {
                if (!activity.isDestroyed()) {
                    callback.onAnswer(activity, result);
                }
            });
        });
    }

    private static JSONObject post(String url, String[] params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        // Pairs are read two at a time and an odd last name is dropped, so ("token", "a b", "x")
        // gives token=a+b.
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Five seconds to connect and ten to wait for data, in milliseconds.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // Sending a body turns the request into a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
