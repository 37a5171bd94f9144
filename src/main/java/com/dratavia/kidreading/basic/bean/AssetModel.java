/*
 * Carries one asset entry and is the entity that AssetModelDao stores. Identity rests on src
 * alone: equals and hashCode ignore md5, size and priority. Two entries for the same src with
 * different checksums therefore count as equal in sets and maps. costTime and retry are transient,
 * so field-based serializers such as Gson skip them by default, and the DAO neither writes nor
 * reads them.
 */
package com.dratavia.kidreading.basic.bean;

/**
 * One asset of a page's asset manifest, and the stored row of a downloaded asset. src is the key;
 * costTime and retry describe the last download and are not stored.
 * priority: -5 preload, 0 low, 5 normal, 10 high.
 */
public class AssetModel {
    private String src;
    private String md5;
    private long size;
    /**
     * Boxed so that a missing priority stays null, which the DAO stores as NULL.
     */
    private Integer priority;
    private transient long costTime;
    private transient int retry;

    public AssetModel(String src, String md5, long size, Integer priority) {
        this.src = src;
        this.md5 = md5;
        this.size = size;
        this.priority = priority;
    }

    public String getSrc() {
        return this.src;
    }

    public String getMd5() {
        return this.md5;
    }

    public long getSize() {
        return this.size;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public long getCostTime() {
        return this.costTime;
    }

    public int getRetry() {
        return this.retry;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AssetModel)) return false;
        String otherSrc = ((AssetModel) o).src;
        // A null src equals only another null src.
        return this.src == null ? otherSrc == null : this.src.equals(otherSrc);
    }

    @Override
    public int hashCode() {
        return this.src == null ? 0 : this.src.hashCode();
    }

    @Override
    public String toString() {
        return "AssetModel{src='" + this.src + '\'' + ", md5='" + this.md5 + '\'' + ", size=" + this.size + ", priority=" + this.priority + ", costTime=" + this.costTime + ", retry=" + this.retry + '}';
    }

    public AssetModel() {
    }
}
