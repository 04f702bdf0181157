/*
 * A single shared, mutable holder whose fields stay null until MainActivity's onCreate sets them.
 */
package lib.common.module.app.base;

/**
 * Settings filled at the app's start.
 */
public class AppConfig {
    public static final AppConfig instance = new AppConfig();

    public String updateAppId;
    public String updateChannel;
    /** Base address of the account and update services, e.g. http://127.0.0.1:18080 */
    public String serviceUrl;
}
