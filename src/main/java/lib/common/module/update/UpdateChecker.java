/*
 * Sends the app id, the channel and the current version, as decimal text, to the update endpoint
 * through ServiceClient and leaves the whole answer to the given callback.
 */
package lib.common.module.update;

import androidx.fragment.app.FragmentActivity;

import lib.common.module.app.base.ServiceClient;

/**
 * Asks the update service whether a version newer than this one exists.
 */
public class UpdateChecker {
    private final FragmentActivity activity;

    public UpdateChecker(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The answer, data {has_update, version, notes}, goes to callback on the main thread. */
    public void update(String appId, String channel, int version, ServiceClient.Callback callback) {
        ServiceClient.call(activity, "/update", callback,
                "app_id", appId, "channel", channel, "version", String.valueOf(version));
    }
}
