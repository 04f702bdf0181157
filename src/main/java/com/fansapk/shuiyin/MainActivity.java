/*
 * Fills AppConfig from resources and the package name, then creates the activity and shows its
 * navigation layout.
 */
package com.fansapk.shuiyin;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import lib.common.module.app.base.AppConfig;

/**
 * The app's start: the navigation host, from the launch gate on.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service address is a setting: the system property wins over the resource.
        AppConfig.instance.serviceUrl = System.getProperty("shuiyin.service.url", getString(R.string.service_url));
        AppConfig.instance.updateAppId = getPackageName();
        AppConfig.instance.updateChannel = getString(R.string.update_channel);
        // AppConfig is filled before super.onCreate, so fragments restored by that call find it
        // already set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
