/*
 * Persists the channel list, the favorite list and a first-visit flag in the private "config"
 * SharedPreferences file, storing each list as a JSON string. All writes go through one shared
 * editor and apply(), so they reach disk asynchronously, and the writing and list methods are
 * synchronized on the instance. Reads rebuild an internal list from the stored JSON and return a
 * fresh copy, so callers can change the result without touching that list.
 */
package com.dorlavan.mandarin_radio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class SharedPreferenceOperations {
    public static final String SP_FILE_NAME = "config";
    public static final String SP_KEY_FIRST_VISIT = "first_visit";
    public static final String SP_KEY_CHANNEL_LIST = "channel_list";
    public static final String SP_KEY_FAVORITE_LIST = "favorite_list";
    public static final String SP_KEY_STR_JSON_URL = "url";
    public static final String SP_KEY_STR_JSON_IMAGE_URL = "image_url";
    public static final String SP_KEY_STR_JSON_CATEGORY = "category";
    public static final String SP_KEY_STR_JSON_FAVORITE = "favorite";

    private Context mContext = null;
    private SharedPreferences mSharedPreferences = null;
    /**
     * This one editor is reused by every write, and each apply commits everything put on it so
     * far.
     */
    private SharedPreferences.Editor mSPEditor = null;
    private List<RadioChannelItem> mSPChannelList = null;
    private List<RadioChannelItem> mFavoriteList = null;

    public SharedPreferenceOperations(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        mSPEditor = mSharedPreferences.edit();
        mSPChannelList = new ArrayList<RadioChannelItem>();
        mFavoriteList = new ArrayList<RadioChannelItem>();
    }

    /**
     * Clears every key in the file, including both lists and the first-visit flag.
     */
    public synchronized void reset() {
        mSPEditor.clear();
        mSPEditor.apply();
    }

    public boolean isFirstVisit() {
        // A missing key counts as true, so a new install or a reset file reports a first visit.
        return mSharedPreferences.getBoolean(SP_KEY_FIRST_VISIT, true);
    }

    public synchronized void setFirstVisit(boolean isFirstVisit) {
        mSPEditor.putBoolean(SP_KEY_FIRST_VISIT, isFirstVisit);
        mSPEditor.apply();
    }

    public synchronized void restoreDefaultChannelList() {
        // With the key removed, the next getChannelList falls back to the bundled default list
        // resource.
        mSPEditor.remove(SP_KEY_CHANNEL_LIST);
        mSPEditor.apply();
        // Reads the list back at once so the internal list holds the default entries.
        getChannelList();
    }

    public synchronized void updateChannelList(List<RadioChannelItem> newList) {
        if(mSPChannelList == null) {
            mSPChannelList = new ArrayList<RadioChannelItem>();
        }
        JSONArray jsonArray = new JSONArray();

        // The internal list mirrors the last list written.
        mSPChannelList.clear();
        mSPChannelList.addAll(newList);
        for(int i = 0; i < newList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(SP_KEY_STR_JSON_URL, newList.get(i).mUrl);
                jsonObject.put(SP_KEY_STR_JSON_IMAGE_URL, newList.get(i).mImageUrl);
                jsonObject.put(SP_KEY_STR_JSON_CATEGORY, newList.get(i).mCategory);
                jsonObject.put(SP_KEY_STR_JSON_FAVORITE, newList.get(i).mIsFavorite);

                // Each element is a one-key object mapping the station name to its fields, for
                // example {"Name":{"url":…,"image_url":…,"category":"Unknown","favorite":false}}.
                // Duplicate names stay as separate elements. A station whose fields cannot be put
                // is left out.
                jsonArray.put(new JSONObject().put(newList.get(i).mStationName, jsonObject));
            } catch (Exception ex) {
            }
        }
        mSPEditor.putString(SP_KEY_CHANNEL_LIST, jsonArray.toString());
        mSPEditor.apply();
    }

    public synchronized void updateFavoriteList(List<RadioChannelItem> newList) {
        if(mFavoriteList == null) {
            mFavoriteList = new ArrayList<RadioChannelItem>();
        }
        JSONArray jsonArray = new JSONArray();

        mFavoriteList.clear();
        mFavoriteList.addAll(newList);
        for(int i = 0; i < newList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(SP_KEY_STR_JSON_URL, newList.get(i).mUrl);
                jsonObject.put(SP_KEY_STR_JSON_IMAGE_URL, newList.get(i).mImageUrl);
                jsonObject.put(SP_KEY_STR_JSON_CATEGORY, newList.get(i).mCategory);
                jsonObject.put(SP_KEY_STR_JSON_FAVORITE, newList.get(i).mIsFavorite);

                jsonArray.put(new JSONObject().put(newList.get(i).mStationName, jsonObject));
            } catch (Exception ex) {
            }
        }
        // Uses the same element layout as updateChannelList, under the favorites key.
        mSPEditor.putString(SP_KEY_FAVORITE_LIST, jsonArray.toString());
        mSPEditor.apply();
    }

    public synchronized List getChannelList() {
        if(mSPChannelList == null) {
            mSPChannelList = new ArrayList<RadioChannelItem>();
        }
        mSPChannelList.clear();
        // When nothing is stored, the bundled resource string is parsed instead, so it must follow
        // the same JSON layout.
        String listDefault = mContext.getResources().getString(R.string.default_channel_list);
        try {
            JSONArray jsonArray = new JSONArray(mSharedPreferences.getString(SP_KEY_CHANNEL_LIST, listDefault));

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The first key of each element is read as the station name.
                String nameKey = (String)jsonObject.names().get(0);

                jsonObject = jsonObject.getJSONObject(nameKey);
                RadioChannelItem item = new RadioChannelItem(
                        jsonObject.getString(SP_KEY_STR_JSON_URL),
                        nameKey,
                        jsonObject.getString(SP_KEY_STR_JSON_IMAGE_URL),
                        jsonObject.getString(SP_KEY_STR_JSON_CATEGORY),
                        jsonObject.getBoolean(SP_KEY_STR_JSON_FAVORITE));
                mSPChannelList.add(item);
            }

        } catch(Exception ex) {
            // Parsing stops at the first malformed element or missing field. Entries read before
            // that point are kept and returned.
            ex.printStackTrace();
        }
        return new ArrayList<RadioChannelItem>(mSPChannelList);
    }

    public synchronized List getFavoriteList() {
        if(mFavoriteList == null) {
            mFavoriteList = new ArrayList<RadioChannelItem>();
        }
        mFavoriteList.clear();

        try {
            // With nothing stored, the "{}" default is an object, not an array, so the constructor
            // throws and an empty list is returned.
            JSONArray jsonArray = new JSONArray(mSharedPreferences.getString(SP_KEY_FAVORITE_LIST, "{}"));

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String nameKey = (String) jsonObject.names().get(0);

                jsonObject = jsonObject.getJSONObject(nameKey);
                RadioChannelItem item = new RadioChannelItem(
                        jsonObject.getString(SP_KEY_STR_JSON_URL),
                        nameKey,
                        jsonObject.getString(SP_KEY_STR_JSON_IMAGE_URL),
                        jsonObject.getString(SP_KEY_STR_JSON_CATEGORY),
                        jsonObject.getBoolean(SP_KEY_STR_JSON_FAVORITE));
                mFavoriteList.add(item);
            }
        } catch(Exception ex) {

        }
        return new ArrayList<RadioChannelItem>(mFavoriteList);
    }
}
