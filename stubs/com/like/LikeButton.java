/*
 * Stand-in for the LikeButton library's view (com.github.jd-alexander:LikeButton), which no
 * registry here serves. Only the members that the app calls. It draws as a plain placeholder: a
 * grey "Like" or a pink "Liked". A click flips the state and tells the listener; setLiked does not.
 */
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Unlike the library's view, a FrameLayout drawing a heart icon, this stub is a TextView whose
 * text shows the state.
 */
public class LikeButton extends TextView implements View.OnClickListener {
    private boolean mLiked;
    private OnLikeListener mListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setOnClickListener(this);
        setLiked(false);
    }

    public void setLiked(boolean liked) {
        mLiked = liked;
        setText(liked ? "Liked" : "Like");
        setBackgroundColor(liked ? 0xFFC2185B : 0xFF757575);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        setLiked(!mLiked);
        if (mListener == null)
            return;
        if (mLiked)
            mListener.liked(this);
        else
            mListener.unLiked(this);
    }
}
