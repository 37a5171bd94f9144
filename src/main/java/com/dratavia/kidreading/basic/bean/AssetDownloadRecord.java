/*
 * Mutable record pairing an asset identity string with a long start index and an optional boxed
 * id, read and written through plain getters and setters.
 */
package com.dratavia.kidreading.basic.bean;

public class AssetDownloadRecord {
    private Long id;
    private String assetIdentity;
    private long startIndex;

    public AssetDownloadRecord(Long id, String assetIdentity, long startIndex) {
        this.id = id;
        this.assetIdentity = assetIdentity;
        this.startIndex = startIndex;
    }

    public String getAssetIdentity() {
        return this.assetIdentity;
    }

    public Long getId() {
        return this.id;
    }

    public long getStartIndex() {
        return this.startIndex;
    }

    public void setAssetIdentity(String assetIdentity) {
        this.assetIdentity = assetIdentity;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * No-argument constructor leaves id and assetIdentity null and startIndex 0.
     */
    public AssetDownloadRecord() {
    }
}
