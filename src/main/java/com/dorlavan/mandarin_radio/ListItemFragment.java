/*
 * Builds a bare RecyclerView over one of two RadioChannelManager lists, picked by a favorites flag
 * kept in the fragment's arguments. newInstance packs the column count and that flag, and
 * onCreateView reads them back, so a fragment made with the plain constructor has null arguments
 * and fails there. The host activity is captured as the listener on attach and handed to each
 * adapter, which reports taps and likes back to it.
 */
package com.dorlavan.mandarin_radio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.like.LikeButton;

import java.util.List;

/**
 * Shows the station list, or the favorite list, of {@link RadioChannelManager}. Activities that
 * host it must implement {@link OnListFragmentInteractionListener}.
 */
public class ListItemFragment extends Fragment {
    /**
     * Keys of the argument bundle; newInstance writes them and onCreateView reads them.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_FAVORITES = "favorites";
    private OnListFragmentInteractionListener mListener;

    public static ListItemFragment newInstance(int columnCount, boolean favorites) {
        ListItemFragment fragment = new ListItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putBoolean(ARG_FAVORITES, favorites);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        RadioChannelManager manager = RadioChannelManager.getInstance(getContext());
        List<RadioChannelItem> items = getArguments().getBoolean(ARG_FAVORITES) ? manager.getFavoriteList() : manager.getChannelList();
        RecyclerView recyclerView = new RecyclerView(getContext());
        // A count of 0 or 1 gives a single-column linear list using the two-argument adapter. A
        // count such as 2, which the favorites screen passes, gives a two-column grid and the
        // adapter's three-argument form.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new MyListItemRecyclerViewAdapter(items, mListener));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
            recyclerView.setAdapter(new MyListItemRecyclerViewAdapter(items, mListener, true));
        }
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with a ClassCastException when
        // the fragment is attached.
        mListener = (OnListFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity once it is detached.
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(RadioChannelItem item);

        void onListFragmentLiked(LikeButton likeButton, RadioChannelItem item);
    }
}
