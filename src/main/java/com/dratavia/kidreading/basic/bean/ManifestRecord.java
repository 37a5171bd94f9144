/*
 * Mutable record of a URL with an insert time, a hit count and a last-update time; values are
 * stored exactly as given, and nothing here changes the count or the times by itself.
 */
package com.dratavia.kidreading.basic.bean;

public class ManifestRecord {
    private String url;
    private long insertTime;
    private int hitCount;
    private long lastUpdateTime;

    public ManifestRecord(String url, long insertTime, int hitCount, long lastUpdateTime) {
        this.url = url;
        this.insertTime = insertTime;
        this.hitCount = hitCount;
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getHitCount() {
        return this.hitCount;
    }

    public long getInsertTime() {
        return this.insertTime;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public String getUrl() {
        return this.url;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints all four fields as key=value pairs with the URL in single quotes, so a null URL
        // appears as 'null'.
        return "ManifestRecord{url='" + this.url + '\'' + ", insertTime=" + this.insertTime + ", hitCount=" + this.hitCount + ", lastUpdateTime=" + this.lastUpdateTime + '}';
    }

    /**
     * No-argument constructor leaves url null and the three numeric fields 0.
     */
    public ManifestRecord() {
    }
}
