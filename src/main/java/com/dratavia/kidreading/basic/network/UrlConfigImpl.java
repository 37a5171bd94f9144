/*
 * Keeps the server URL list and the current URL in static fields that every instance shares,
 * seeded from the built-in list and overridden by values saved in the "flavor" preferences.
 * Loading happens once, in the static block; addUrl and setCurrentUrl change memory first and then
 * persist with a synchronous commit, so a false return means memory changed while storage did not.
 */
package com.dratavia.kidreading.basic.network;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratavia.kidreading.basic.base.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class UrlConfigImpl implements UrlConfig {

    private static ArrayList<String> urlList = new ArrayList<String>(Arrays.asList(
            "https://app.storybook.example",
            "https://readingapp.example",
            "https://www.readingapp.example",
            "https://p01.readingapp-mirror.example",
            "https://t01.readingapp-mirror.example",
            "https://t02.readingapp-mirror.example",
            "https://t03.readingapp-mirror.example",
            "https://t04.readingapp-mirror.example",
            "https://t04.readingapp-mirror.example/pkg/",
            "https://t05.readingapp-mirror.example",
            "https://t06.readingapp-mirror.example",
            "https://d01.readingapp-mirror.example",
            "https://d02.readingapp-mirror.example",
            "https://d03.readingapp-mirror.example",
            "https://d04.readingapp-mirror.example",
            "https://d05.readingapp-mirror.example",
            "https://d06.readingapp-mirror.example",
            "https://d07.readingapp-mirror.example"
    ));

    /**
     * Built-in report URL, used when the preferences hold none.
     */
    private static String reportUrl = "https://pb.stats.example/track/c.gif";

    private static String currentUrl;

    static {

        // Mode 0 is MODE_PRIVATE; a saved JSON list replaces the built-in list as a whole rather
        // than merging with it.
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences("flavor", 0);
        String urlListString = sharedPreferences.getString("config_url_list", null);
        if (!TextUtils.isEmpty(urlListString)) {
            urlList = new Gson().fromJson(urlListString, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        String currUrl = sharedPreferences.getString("config_url", null);
        if (!TextUtils.isEmpty(currUrl)) {
            currentUrl = currUrl;

        } else {
            // Without a saved current URL the first list entry becomes current; an empty saved
            // list makes get(0) throw here, so the class fails to load.
            currentUrl = urlList.get(0);

        }

    }

    /**
     * Example: adding X to [A, B] makes X current and the list [X, A, B]; adding a URL already
     * present inserts a second copy. Only the result of saving the list is returned.
     */
    @Override
    public boolean addUrl(String url) {
        setCurrentUrl(url);
        urlList.add(0, url);
        return saveSetting("config_url_list", new Gson().toJson(urlList));

    }

    @Override
    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Returns the live list, so changes made by callers reach it; RetrofitClient falls back to its
     * index 1, which addUrl shifts.
     */
    @Override
    public ArrayList<String> getUrlList() {
        return urlList;
    }

    @Override
    public boolean setCurrentUrl(String newUrl) {
        currentUrl = newUrl;
        return saveSetting("config_url", newUrl);
    }

    @Override
    public String getReportUrl() {
        // A report URL stored in the flavor preferences is read on each call and replaces the built-in one.
        String storedUrl = BaseApplication.getContext().getSharedPreferences("flavor", 0).getString("config_report_url", null);
        return TextUtils.isEmpty(storedUrl) ? reportUrl : storedUrl;
    }

    @Override
    public String getInitialUrl() {
        // The site's root page: the current URL with a trailing "/".
        return currentUrl.endsWith("/") ? currentUrl : currentUrl + "/";
    }

    /**
     * commit writes synchronously and reports whether the write succeeded, a result the public
     * mutators pass back.
     */
    private static boolean saveSetting(String key, String value) {
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences("flavor", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        return edit.commit();
    }

}
