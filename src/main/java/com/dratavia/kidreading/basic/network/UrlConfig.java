/*
 * Contract for the list of candidate server URLs, the active one and the report URL; the two
 * mutators return a boolean.
 */
package com.dratavia.kidreading.basic.network;

import java.util.ArrayList;

public interface UrlConfig {

     public ArrayList<String> getUrlList();
     public String getCurrentUrl();
     public boolean setCurrentUrl(String newUrl);
     public boolean addUrl(String url);
     public String getReportUrl();
     public String getInitialUrl();


}
