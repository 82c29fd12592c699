/*
 * Binds a list of RadioChannelItem objects to RecyclerView rows, using a grid or a list item
 * layout depending on a flag fixed at construction. Each bound row shows the station name and
 * loads the station image with Glide. The like button state comes from the shared
 * RadioChannelManager favorites when that singleton exists, and from the item's own flag
 * otherwise. Row clicks and like toggles are passed on to the fragment listener.
 */
package com.dorlavan.mandarin_radio;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link RadioChannelItem} and makes a call to the
 * specified {@link ListItemFragment.OnListFragmentInteractionListener}.
 */
public class MyListItemRecyclerViewAdapter extends RecyclerView.Adapter<MyListItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list is stored by reference, so later changes to that list appear here once the
     * adapter is notified.
     */
    private final List<RadioChannelItem> mValues;
    private final ListItemFragment.OnListFragmentInteractionListener mListener;
    /**
     * Chooses the item layout in onCreateViewHolder and cannot change after construction.
     */
    private boolean mGridView = false;

    public MyListItemRecyclerViewAdapter(List<RadioChannelItem> items, ListItemFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mGridView = false;
    }

    public MyListItemRecyclerViewAdapter(List<RadioChannelItem> items, ListItemFragment.OnListFragmentInteractionListener listener, boolean isGridView) {
        mValues = items;
        mListener = listener;
        mGridView = isGridView;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(mGridView)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_griditem, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The listeners set below outlive this call, so they read the item from the holder; after
        // recycling they act on the holder's current item, not on a captured position.
        holder.mItem = mValues.get(position);
        holder.mStationName.setText(mValues.get(position).mStationName);
        Glide.with(holder.mStationImage).load(mValues.get(position).mImageUrl).into(holder.mStationImage);
        // A layout with no view of id like_button gives null here, and like handling is then
        // skipped for that row.
        if(holder.mLikeButton != null) {
            // The no-argument getInstance returns null until the manager has been built with a
            // context. Favorites are matched by station name.
            if (RadioChannelManager.getInstance() != null)
                holder.mLikeButton.setLiked(RadioChannelManager.getInstance().isFavoriteChannel(mValues.get(position).mStationName));
            else
                holder.mLikeButton.setLiked(mValues.get(position).mIsFavorite);
            // A new listener is set on every bind, so a recycled holder does not report toggles
            // for the item it showed before.
            holder.mLikeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // The item's flag is updated before the listener is called, so the listener
                    // sees the new state.
                    holder.mItem.mIsFavorite = true;
                    mListener.onListFragmentLiked(likeButton, holder.mItem);
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    holder.mItem.mIsFavorite = false;
                    mListener.onListFragmentLiked(likeButton, holder.mItem);
                }
            });
        }

        // Clicks are ignored when no listener was supplied.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's child views once for each inflated layout, so binding does not repeat the
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mStationImage;
        public final TextView mStationName;
        public final LikeButton mLikeButton;
        public RadioChannelItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mStationImage = view.findViewById(R.id.image_station);
            mStationName = view.findViewById(R.id.text_station);
            mLikeButton = view.findViewById(R.id.like_button);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mStationName.getText() + "'";
        }
    }
}
