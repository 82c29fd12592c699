/*
 * Holds one station's stream URL, display name, image URL, category and favorite flag in public
 * fields that the adapter, manager and storage code read and write directly.
 */
package com.dorlavan.mandarin_radio;

public class RadioChannelItem {
    public String mUrl;
    public String mStationName;
    public String mImageUrl;
    public String mCategory;
    public boolean mIsFavorite;

    public RadioChannelItem(String url, String name, String imageUrl, String category, boolean isFavorite) {
        this.mUrl = url;
        this.mStationName = name;
        this.mImageUrl = imageUrl;
        this.mCategory = category;
        this.mIsFavorite = isFavorite;
    }
}
