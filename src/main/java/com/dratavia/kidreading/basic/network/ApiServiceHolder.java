/*
 * Holds the two API services built for the current base URL, the main one on the shared cached
 * client and the range-download one on a plain client. Both are built when the class loads;
 * reloadApis reads the URL again and rebuilds both, so callers should fetch services through the
 * getters after a URL change.
 */
package com.dratavia.kidreading.basic.network;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.converter.RetrofitClient;

public class ApiServiceHolder {

    private static String baseUrl = BaseApplication.getContext().getUrlConfig().getCurrentUrl();
    private static ReadingApi mainApi = RetrofitClient.getInstance().createService(ReadingApi.class, baseUrl);
    private static RangeDownloadApi rangeDownloadApi = RetrofitClient.getInstance().createPlainService(RangeDownloadApi.class, baseUrl);

    public static ReadingApi getMainApi() {
        return mainApi;
    }

    public static RangeDownloadApi getRangeDownloadApi() {
        return rangeDownloadApi;
    }

    public static void reloadApis() {
        baseUrl = BaseApplication.getContext().getUrlConfig().getCurrentUrl();
        mainApi = RetrofitClient.getInstance().createService(ReadingApi.class, baseUrl);
        rangeDownloadApi = RetrofitClient.getInstance().createPlainService(RangeDownloadApi.class, baseUrl);

    }
}
