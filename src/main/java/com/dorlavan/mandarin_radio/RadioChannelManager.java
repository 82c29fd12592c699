/*
 * Keeps the app's channel list and favorite list in a process-wide singleton, loading both lazily
 * from SharedPreferenceOperations and writing favorite changes straight back to it. Favorites are
 * kept twice: in a list for storage and in a map keyed by station name for lookups. Each add or
 * remove updates both before saving. updateMandarinChannels refills the channel list from several
 * web pages through a Volley queue, scrapes station entries from the HTML, then saves the result
 * and runs the registered update listener.
 */
package com.dorlavan.mandarin_radio;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioChannelManager {
    /**
     * Created by the first getInstance(Context) call. The context given then is kept for the
     * singleton's whole life, and contexts passed later are ignored.
     */
    private static RadioChannelManager mInstance = null;
    private List<RadioChannelItem> mChannelList = null;
    private List<RadioChannelItem> mFavoriteList = null;
    private Runnable mMandarinUpdateListener = null;
    private RequestQueue mRequestQueue = null;
    private Context mContext;
    private SharedPreferenceOperations mSPO;
    /**
     * Keyed by station name, so two favorites with the same name share one entry and the later one
     * wins.
     */
    private Map<String, RadioChannelItem> mFavoriteMap = new HashMap<String, RadioChannelItem>();

    private RadioChannelManager(Context context) {
        mContext = context;
        mSPO = new SharedPreferenceOperations(mContext);

        // Favorites are loaded here so that isFavoriteChannel, addFavoriteChannel and
        // removeFavoriteChannel start with a filled list and map.
        getFavoriteList();
    }

    public static RadioChannelManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new RadioChannelManager(context);
        }
        return mInstance;
    }

    /**
     * Returns null until getInstance(Context) has run once, and callers such as the list adapter
     * check for that.
     */
    public static RadioChannelManager getInstance() {
        return mInstance;
    }

    public void setMandarinChannelUpdateListener(Runnable listener) {
        mMandarinUpdateListener = listener;
    }

    /**
     * The first call reads from storage. Later calls return the same cached list, which
     * updateMandarinChannels clears and refills in place.
     */
    public List getChannelList() {
        if(mChannelList == null) {
            mChannelList = mSPO.getChannelList();
        }
        return mChannelList;
    }

    /**
     * Resets only the stored list; mChannelList keeps its current contents.
     */
    public void restoreDefaultChannelList() {
        mSPO.restoreDefaultChannelList();
    }

    /**
     * The map is rebuilt only when the list is loaded, so the two match from the start.
     */
    public List getFavoriteList() {
        if(mFavoriteList == null) {
            mFavoriteList = mSPO.getFavoriteList();
            mFavoriteMap.clear();
            for(RadioChannelItem item : mFavoriteList) {
                mFavoriteMap.put(item.mStationName, item);
            }
        }
        return mFavoriteList;
    }

    public void addFavoriteChannel(RadioChannelItem channel) {
        mFavoriteList.add(channel);
        mFavoriteMap.put(channel.mStationName, channel);
        mSPO.updateFavoriteList(mFavoriteList);
    }

    public boolean isFavoriteChannel(String name) {
        return mFavoriteMap.containsKey(name);
    }

    public void removeFavoriteChannel(RadioChannelItem channel) {
        // The object to remove is found by name through the map, because the caller's item may be
        // a different instance with the same name. A name that is not a favorite removes nothing.
        mFavoriteList.remove(mFavoriteMap.get(channel.mStationName));
        mFavoriteMap.remove(channel.mStationName);
        mSPO.updateFavoriteList(mFavoriteList);
    }

    /**
     * Needs getChannelList to have run first, because this method clears the cached list and the
     * response handlers fill it.
     */
    public void updateMandarinChannels() {
        if(mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        final String[] urls = {
            "http://www.qingting.fm/radiopage/409/1",
            "http://www.qingting.fm/radiopage/409/2",
            "http://www.qingting.fm/radiopage/409/3",
        };

        // The list is cleared before any request is sent, so it stays empty or partly filled while
        // the fetch runs.
        mChannelList.clear();

        // The loop runs off the calling thread because it sleeps between requests. Volley still
        // does the network work on its own threads and delivers responses on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < urls.length; i++) {
                        // The last page saves the collected list and notifies the listener
                        if (i == urls.length - 1) {
                            StringRequest stringRequest = new StringRequest(
                                    Request.Method.GET,
                                    urls[i],
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The last page saves whatever the list holds when
                                            // this response arrives, including entries from
                                            // earlier pages that have already come back.
                                            List<RadioChannelItem> mandarinList = processMandarinHTTPResponse(response);
                                            if (mandarinList != null)
                                                mChannelList.addAll(mandarinList);
                                            // Saving and notifying happen only when a listener is
                                            // registered. With none, the refreshed list stays in
                                            // memory only.
                                            if (mMandarinUpdateListener != null) {
                                                mSPO.updateChannelList(mChannelList);
                                                mMandarinUpdateListener.run();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // If the last page fails, entries gathered from
                                            // earlier pages are still saved and reported.
                                            if (mMandarinUpdateListener != null) {
                                                mSPO.updateChannelList(mChannelList);
                                                mMandarinUpdateListener.run();
                                            }
                                        }
                                    }
                            );
                            mRequestQueue.add(stringRequest);
                            // Ends the loop once the last request is queued, so no pause follows
                            // it.
                            return;
                        }

                        StringRequest stringRequest = new StringRequest(
                                Request.Method.GET,
                                urls[i],
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        List<RadioChannelItem> mandarinList = processMandarinHTTPResponse(response);
                                        if (mandarinList != null)
                                            mChannelList.addAll(mandarinList);
                                    }
                                },
                                new Response.ErrorListener() {
                                    // Failures on earlier pages are ignored, so their stations are
                                    // simply missing from the result.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                }
                        );
                        mRequestQueue.add(stringRequest);
                        // Spaces requests 700 ms apart. An interrupt ends the loop silently and
                        // leaves the later pages unrequested, including the one that saves and
                        // notifies.
                        Thread.sleep(700);
                    }
                } catch (InterruptedException ex) {
                }

            }
        }).start();


    }

    /**
     * Scans the HTML for repeated triples in order: a link under /radios/, then the next image
     * src, then the next title attribute, each read up to its closing double quote. The search
     * resumes after the title just read. The first incomplete triple ends the scan and drops that
     * partial entry. An empty response gives an empty list.
     */
    private List<RadioChannelItem> processMandarinHTTPResponse(String response) {
        final String urlKey = "href=\"/radios/";
        final String imageUrlKey = "<img src=\"";
        final String nameKey = "title=\"";
        List<RadioChannelItem> mandarinList = new ArrayList<RadioChannelItem>();
        int urlIdx = 0;

        for(int i = 0; i < response.length(); i = urlIdx) {
            String url, imageUrl, name;
            int openingIdx = response.indexOf(urlKey, i);
            int endingIdx = -1;
            if(openingIdx >= 0) {
                openingIdx += urlKey.length();
                endingIdx = response.indexOf("\"", openingIdx);
            }
            if(openingIdx < 0 || endingIdx < 0) {
                break;
            }
            // For example, a link id of 123 becomes a stream path on the fixed live host with 123
            // placed before /64k.mp3.
            url = "http://lhttp.qingting.fm/live/" + response.substring(openingIdx, endingIdx) + "/64k.mp3";
            urlIdx = endingIdx;

            openingIdx = response.indexOf(imageUrlKey, urlIdx);
            endingIdx = -1;
            if(openingIdx >= 0) {
                openingIdx += imageUrlKey.length();
                endingIdx = response.indexOf("\"", openingIdx);
            }
            if(openingIdx < 0 || endingIdx < 0) {
                break;
            }
            // Adding "http:" assumes the src is protocol-relative, starting with //.
            imageUrl = "http:" + response.substring(openingIdx, endingIdx);
            urlIdx = endingIdx;

            openingIdx = response.indexOf(nameKey, urlIdx);
            endingIdx = -1;
            if(openingIdx >= 0) {
                openingIdx += nameKey.length();
                endingIdx = response.indexOf("\"", openingIdx);
            }
            if(openingIdx < 0 || endingIdx < 0) {
                break;
            }
            name = response.substring(openingIdx, endingIdx);
            urlIdx = endingIdx;
            // Scraped stations get the category "Unknown" and are not marked as favorites.
            mandarinList.add(new RadioChannelItem(url, name, imageUrl,"Unknown", false));
        }
        return mandarinList;
    }

}
