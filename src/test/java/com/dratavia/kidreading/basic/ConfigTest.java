/*
 * Checks that launching the main activity fetches the config from the stub server and that
 * ConfigManager keeps what was served. The served sid expire time of 90000 is what the kept config
 * must report.
 */
package com.dratavia.kidreading.basic;

import com.dratavia.KidReading.TestHost;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.kidreading.basic.bean.ConfigModel;
import com.dratavia.kidreading.basic.config.ConfigManager;
import com.dratavia.kidreading.basic.utils.sp.SPTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @Test
    public void startFetchesAndKeepsServedConfig() throws Exception {
        StubServer server = TestHost.start();
        server.setSidExpireTime(90000);
        SPTools.App.INSTANCE.setPrivacyShowed(true);
        Robolectric.buildActivity(MainWebViewActivity.class).setup();
        // The config arrives asynchronously after start, so the manager is polled for up to ten
        // seconds until it holds one.
        TestHost.await(() -> ConfigManager.getInstance().getConfig() != null, 10000);
        ConfigModel kept = ConfigManager.getInstance().getConfig();
        assertEquals(90000, (int) kept.getSid_expire_time());
    }
}
