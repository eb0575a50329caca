/*
 * Feeds a RecyclerView of artwork items, each showing a title and a thumbnail scaled to the screen
 * width, and plays their videos through one shared VideoView that is moved into whichever item is
 * chosen. onBindViewHolder fills an item and wires its play button, and scrollStopped is the hub
 * that reparents the shared player, loads the video URL and installs the prepare, buffering and
 * completion listeners. State is shared with the parent activity through its videoPaused flag and
 * its listItemClicked, startVideoInList, playCompleted and fetchNextPage callbacks. Binding the
 * second-to-last item asks the activity for the next page, and setDataset must be called before
 * anything is shown.
 */
package com.solvovex.videolist;

import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvovex.R;
import com.solvovex.activity.VideoListActivity;
import com.solvovex.data.sharedartworkdata.SharedArtworkData;
import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.UiUtils;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder>
{

    /**
     * Holds the items shown; it starts empty and is replaced as a whole by setDataset.
     */
    private ArrayList<SharedArtworkData> mDataset = new ArrayList<>();
    private VideoListActivity mParentActivity;
    /**
     * Root layout of the item that currently hosts the shared video, compared by identity to
     * decide between resuming and switching; null means no item is current.
     */
    private LinearLayout mLastPlayingItem;
    private int screenWidth;
    /**
     * Every item view ever inflated; entries are never removed, so scrollStopped can dim all of
     * them, including ones currently off screen.
     */
    private ArrayList<View> mViewList = new ArrayList<>();
    /**
     * Set by the completion listener so that a later scrollStopped on the same item starts the
     * video again instead of being skipped.
     */
    private boolean justCompleted = false;
    /**
     * Single player instance for the whole list; it can sit in only one item container at a time.
     */
    private VideoView mSingleVideoView;
    /**
     * Position most recently asked to play, used by the prepare listener to ignore a prepare that
     * arrives after the user has moved to another item.
     */
    private int lastPosition;

    public VideoListAdapter(VideoListActivity mParentActivity)
    {
        this.mParentActivity = mParentActivity;
        mSingleVideoView = new VideoView(mParentActivity);
        // Cached once here; onBindViewHolder divides it by each video's aspect ratio to get the
        // thumbnail height.
        screenWidth = UiUtils.getScreenWidth(mParentActivity);
    }

    // Create new views (invoked by the layout manager)
    @Override
    @NonNull
    public VideoListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // create a new view
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_list_item, parent, false);

        ViewHolder vh = new ViewHolder(v);

        // Kept so scrollStopped can reset the progress bar, cover and title colour on every
        // inflated item.
        mViewList.add(v);

        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mTextView;
        public View mParent;
        public ImageView mImageView;
        public ConstraintLayout mImageViewContainer;
        public LinearLayout mVideoViewContainer;
        public View mPlayButton;
        public View mDarkCover;
        public ProgressBar mProgressBar;
        /**
         * Set on each bind and read by scrollStopped through the view tag to find the dataset
         * entry.
         */
        private int position;

        public ViewHolder(View v)
        {
            super(v);
            mTextView = v.findViewById(R.id.video_title);
            mParent = v.findViewById(R.id.parent);
            mImageView = v.findViewById(R.id.video_thumbnail);
            mImageViewContainer = v.findViewById(R.id.video_thumbnail_container);
            mVideoViewContainer = v.findViewById(R.id.item_video_view_container);
            mPlayButton = v.findViewById(R.id.play_button);
            mDarkCover = v.findViewById(R.id.dark_cover);
            mProgressBar = v.findViewById(R.id.item_progressbar);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        holder.mTextView.setText(mDataset.get(position).getArtwork().getName());
        holder.position = position;
        // scrollStopped gets the holder back from the item root's tag, so the tag must be
        // refreshed on every bind.
        holder.mParent.setTag(holder);

        // A recycled holder may still contain the shared player; it is hidden and stopped, and
        // mLastPlayingItem is cleared so the next click on any item is treated as a new selection.
        if (holder.mVideoViewContainer.getChildCount() != 0)
        {
            holder.mVideoViewContainer.setVisibility(View.INVISIBLE);
            ((VideoView) holder.mVideoViewContainer.getChildAt(0)).stopPlayback();
            mLastPlayingItem = null;
        }
        holder.mProgressBar.setVisibility(View.INVISIBLE);

        String imageUrl = "https://cdn.media-host.example/" + mDataset.get(position).getCompressImageUrl();

        holder.mPlayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // When the video is in the list , just paused and again clicked on the play button
                if (holder.mPlayButton.getParent().getParent().getParent() == mLastPlayingItem)
                {
                    NetworkUtils.postAnalyticsData(mParentActivity, "newsFeedVideoPlayed", mDataset.get(position).getArtwork().getId());
                    mParentActivity.videoPaused = false;
                    mSingleVideoView.start();
                    holder.mDarkCover.setVisibility(View.INVISIBLE);
                }
                // When the video is NOT in the list, it means that the user clicked on an item that wasn't playing
                else
                {
                    mParentActivity.videoPaused = false;
                    // Moves the shared player into this item and then gives the item's data to the
                    // activity.
                    SharedArtworkData artworkData = scrollStopped((LinearLayout) holder.mPlayButton.getParent().getParent().getParent());
                    mParentActivity.listItemClicked(artworkData);
                }
            }
        });

        // Example: a 1280 by 720 video gives a ratio of about 1.778, so on a 1080 pixel wide
        // screen the container height becomes (int) 607.5, which is 607. When either dimension is
        // null, the layout's own height is kept.
        if (mDataset.get(position).getVideoMeta().getCompressedWidth() != null && mDataset.get(position).getVideoMeta().getCompressedHeight() != null)
        {
            int oldWidth = mDataset.get(position).getVideoMeta().getCompressedWidth();
            int oldHeight = mDataset.get(position).getVideoMeta().getCompressedHeight();
            float imageRatio = (float) oldWidth / (float) oldHeight;

            int newHeight = (int) (screenWidth / imageRatio);
            holder.mImageViewContainer.getLayoutParams().height = newHeight;
            LogService.log("imageRatio", "ratio=" + imageRatio + "   newHeight=" + newHeight + "   oldwidth=" + holder.mParent.getLayoutParams().width + "  screenWidth=" + screenWidth);
        }
        else
        {
            LogService.log("imageRatio", "NULLVALUE  width=" + mDataset.get(position).getVideoMeta().getCompressedWidth() + "   height =" + mDataset.get(position).getVideoMeta().getCompressedHeight());
        }

        GlideApp.with(mParentActivity).load(imageUrl).transform(new FillSpace()).into(holder.mImageView);

        // Fetch the next page when we are close to the end of the list
        if (position == mDataset.size() - 2)
        {
            mParentActivity.fetchNextPage();
        }
    }

    /**
     * Reparents the shared VideoView into viewToPlay's item and starts its video, unless that item
     * is already current and has not just finished. It returns the data for that item, or for the
     * first item when the view is null; with an empty dataset that lookup throws
     * IndexOutOfBoundsException.
     */
    public SharedArtworkData scrollStopped(LinearLayout viewToPlay)
    {
        ViewHolder itemViewHolder = null;
        if (viewToPlay != null)
        {
            itemViewHolder = (ViewHolder) viewToPlay.getTag();
        }

        // Skips all work when the same item is chosen again during playback; after completion,
        // justCompleted lets it replay.
        if (mLastPlayingItem != viewToPlay || justCompleted)
        {
            justCompleted = false;

            // Stop previous playing video
            mLastPlayingItem = viewToPlay;

            // While paused, the other items' covers, spinners and title colours are left as they
            // were.
            if(!mParentActivity.videoPaused)
                for (int j = 0; j < mViewList.size(); j++)
                {
                    mViewList.get(j).findViewById(R.id.item_progressbar).setVisibility(View.INVISIBLE);
                    mViewList.get(j).findViewById(R.id.dark_cover).setVisibility(View.VISIBLE);

                    TextView videoTitle = mViewList.get(j).findViewById(R.id.video_title);
                    // Opaque grey marks titles of items that are not playing; the current item's
                    // title turns white once its video is prepared.
                    videoTitle.setTextColor(Color.argb(255, 165, 164, 165));
                }

            if (viewToPlay != null && itemViewHolder != null)
            {
                if (!mParentActivity.videoPaused)
                    viewToPlay.findViewById(R.id.item_progressbar).setVisibility(View.VISIBLE);

                // Remove the videoview from any other view (other than the viewHolder)
                LinearLayout parent = ((LinearLayout) mSingleVideoView.getParent());
                // A View can have only one parent, so adding the player while it is still attached
                // elsewhere would throw IllegalStateException.
                if (parent != null)
                    parent.removeAllViews();

                // Play new video in this viewholder
                ((ViewHolder) viewToPlay.getTag()).mVideoViewContainer.addView(mSingleVideoView);

                // Stop old video
                mSingleVideoView.stopPlayback();
                // Stops and suspends the previous video before the new URI is set, so the player
                // is idle when setVideoURI runs.
                mSingleVideoView.suspend();

                // Start new video
                String videoUrl = "https://cdn.media-host.example/" + mDataset.get(itemViewHolder.position).getCompressVideoUrl();

                // Written before preparation starts so that onPrepared can tell whether this item
                // is still the latest one requested.
                lastPosition = itemViewHolder.position;

                try
                {
                    // After the stop above the player is not playing, so the new URI is normally
                    // set here.
                    if (!mSingleVideoView.isPlaying())
                        mSingleVideoView.setVideoURI(Uri.parse(videoUrl));

                    ((ViewHolder) viewToPlay.getTag()).mVideoViewContainer.setVisibility(View.INVISIBLE);
                    ((ViewHolder) viewToPlay.getTag()).mDarkCover.setVisibility(View.INVISIBLE);

                    final ViewHolder holderTag = itemViewHolder;

                    // Runs once the new source is ready; it shows the player at the thumbnail's
                    // size and starts or pauses it depending on the activity's flag.
                    mSingleVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mp)
                        {
                            mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
                            {

                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra)
                                {
                                    // Buffering start and end toggle the item's spinner; the UI
                                    // changes are posted to the activity's UI thread.
                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                                    {
                                        mParentActivity.runOnUiThread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                ((ViewHolder) viewToPlay.getTag()).mProgressBar.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                                    {
                                        mParentActivity.runOnUiThread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                ((ViewHolder) viewToPlay.getTag()).mProgressBar.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    }
                                    // Returning false reports the info event as not handled.
                                    return false;
                                }

                            });

                            ((ViewHolder) viewToPlay.getTag()).mProgressBar.setVisibility(View.INVISIBLE);
                            ((ViewHolder) viewToPlay.getTag()).mVideoViewContainer.setVisibility(View.VISIBLE);
                            if (mParentActivity.videoPaused)
                            {
                                ((ViewHolder) viewToPlay.getTag()).mDarkCover.setVisibility(View.VISIBLE);
                            }

                            // Gives the video the thumbnail's measured width and height so it
                            // covers exactly the same area.
                            mSingleVideoView.setLayoutParams(new LinearLayout.LayoutParams(((ViewHolder) viewToPlay.getTag()).mImageView.getWidth(), ((ViewHolder) viewToPlay.getTag()).mImageView.getHeight()));

                            // A mismatch means another item was requested after this prepare
                            // began, so this item does not start playing and the activity's
                            // startVideoInList is called.
                            if (lastPosition == ((ViewHolder) viewToPlay.getTag()).position)
                            {
                                ((TextView) viewToPlay.findViewById(R.id.video_title)).setTextColor(Color.WHITE);

                                NetworkUtils.postAnalyticsData(mParentActivity, "newsFeedVideoPlayed", mDataset.get(holderTag.position).getArtwork().getId());

                                // When the activity is marked paused, the video is started and
                                // immediately paused, and the flag is cleared.
                                if (mParentActivity.videoPaused)
                                {
                                    mSingleVideoView.start();
                                    mParentActivity.videoPaused = false;
                                    mSingleVideoView.pause();
                                }
                                else
                                {
                                    mSingleVideoView.start();
                                }
                                ((LinearLayout) mSingleVideoView.getParent()).setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // A child count of 1 means the container holds the shared
                                        // player, so a tap pauses it, sets the activity's paused
                                        // flag and shows the dark cover.
                                        if (((LinearLayout) v).getChildCount() == 1)
                                        {
                                            mSingleVideoView.pause();
                                            mParentActivity.videoPaused = true;
                                            ((ViewHolder) viewToPlay.getTag()).mDarkCover.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                            }
                            else
                            {
                                mParentActivity.startVideoInList("4");
                            }
                        }

                    });

                    mSingleVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            // Lets scrollStopped treat the same item as new next time, and passes
                            // the thumbnail and title heights plus the thumbnail's on-screen top
                            // and bottom to the activity.
                            justCompleted = true;
                            Rect bounds = new Rect();
                            holderTag.mImageView.getGlobalVisibleRect(bounds);
                            mParentActivity.playCompleted(holderTag.mImageView.getHeight(), holderTag.mTextView.getHeight(), bounds.top, bounds.bottom);
                            ((ViewHolder) viewToPlay.getTag()).mDarkCover.setVisibility(View.VISIBLE);
                        }
                    });

                }
                catch (IllegalStateException e)
                {
                    LogService.log("ERROR", "IllegalStateException e=" + e);
                }
            }
        }
        // itemViewHolder is null only when viewToPlay is null, and then the first item's data is
        // returned.
        if (itemViewHolder != null)
            return mDataset.get(itemViewHolder.position);
        else
            return mDataset.get(0);

    }


    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }

    public void setDataset(SharedArtworkResponse data)
    {
        // The response is stored as the list itself, and notifyDataSetChanged rebinds every
        // visible item.
        this.mDataset = data;
        notifyDataSetChanged();
    }

    public void stopVideo()
    {
        // Stops playback only if a video is playing, then suspends the player.
        if (mSingleVideoView != null && mSingleVideoView.isPlaying())
            mSingleVideoView.stopPlayback();
        mSingleVideoView.suspend();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder)
    {
        super.onViewRecycled(holder);
        try
        {
            holder.mVideoViewContainer.getChildCount();
        }
        catch (Exception e)
        {
            LogService.log("ERROR", "onViewRecycled e=" + e);
        }
    }
}
