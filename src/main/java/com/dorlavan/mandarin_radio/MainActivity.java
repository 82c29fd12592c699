/*
 * Hosts the station list and plays the stream of a tapped station. onCreate takes the shared
 * RadioChannelManager and registers refreshList as the callback for a finished channel update. It
 * adds a one-column list only on a first launch. The menu swaps in a two-column favorites list,
 * starts an update or restores the default list. One MediaPlayer field holds the station playing:
 * each tap releases it and builds a new one, and onDestroy releases the last.
 */
package com.dorlavan.mandarin_radio;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.like.LikeButton;

import java.io.IOException;

public class MainActivity extends FragmentActivity implements ListItemFragment.OnListFragmentInteractionListener {
    private RadioChannelManager mManager;
    private MediaPlayer mPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = RadioChannelManager.getInstance(getApplicationContext());
        // Fills the cached list before updateMandarinChannels() clears it.
        mManager.getChannelList();
        mManager.setMandarinChannelUpdateListener(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
        // After a recreation the fragment manager re-adds the saved fragment itself, so adding
        // here as well would stack a second list in the same container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ListItemFragment.newInstance(1, false))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorites:
                // Put on the back stack so that Back pops the favorites grid and the full list
                // shows again.
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, ListItemFragment.newInstance(2, true))
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.action_update:
                mManager.updateMandarinChannels();
                // The list is empty now; the listener redraws it once the pages have answered.
                refreshList();
                return true;
            case R.id.action_restore:
                mManager.restoreDefaultChannelList();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshList() {
        // Redraws whichever fragment fills the content container, the full list or favorites. It
        // does nothing when there is no fragment or its view is not a RecyclerView yet.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null && fragment.getView() instanceof RecyclerView)
            ((RecyclerView) fragment.getView()).getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onListFragmentInteraction(RadioChannelItem item) {
        // A tap on another station replaces the one playing.
        if (mPlayer != null)
            mPlayer.release();
        // Preparation is asynchronous, so playback begins only in onPrepared, once the stream is
        // ready, and never inside this method.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        try {
            mPlayer.setDataSource(item.mUrl);
            mPlayer.prepareAsync();
        } catch (IOException ex) {
            // A data source that cannot be opened is only logged; the new player stays unprepared
            // and silent, while the previous one is already released.
            ex.printStackTrace();
        }
    }

    @Override
    public void onListFragmentLiked(LikeButton likeButton, RadioChannelItem item) {
        // The adapter has already set mIsFavorite to the button's new state.
        if (item.mIsFavorite)
            mManager.addFavoriteChannel(item);
        else
            mManager.removeFavoriteChannel(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the station still playing so its stream does not outlive the activity.
        if (mPlayer != null)
            mPlayer.release();
        super.onDestroy();
    }
}
