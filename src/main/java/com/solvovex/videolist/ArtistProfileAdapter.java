/*
 * Shows a list of artist videos as thumbnails and plays at most one at a time in a single shared
 * VideoView that moves into whichever item is selected. The activity or the play button passes an
 * item root to scrollStopped, which dims every item, attaches the VideoView to the chosen one and
 * starts it once prepared. Playback state is split between this adapter's fields and the
 * activity's videoPaused flag. The adapter calls back into the activity to load the next page,
 * report clicks, reselect an item and report completion.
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
import com.solvovex.activity.ArtistProfileActivity;
import com.solvovex.data.artistprofiledata.Datum;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.UiUtils;

import java.util.ArrayList;

public class ArtistProfileAdapter extends RecyclerView.Adapter<ArtistProfileAdapter.ViewHolder> {

    private ArrayList<Datum> mDataset = new ArrayList<>();
    /**
     * Every view ever inflated, kept so scrollStopped can reset the title colour, dark cover and
     * spinner on all of them, recycled ones included.
     */
    private ArrayList<View> mViewList = new ArrayList<>();
    private ArrayList<ViewHolder> mViewHolderList = new ArrayList<>();

    private ArtistProfileActivity mParentActivity;
    /**
     * Item whose container currently holds the VideoView; the play button compares its own item
     * with it to decide between resuming and switching.
     */
    private LinearLayout mLastPlayingItem;
    /**
     * Position of the latest selection; onPrepared starts playback only if the selected item's
     * holder still shows this position.
     */
    private int lastPosition;
    /**
     * The only VideoView in the list, created once and moved from one item container to another on
     * every switch.
     */
    private VideoView mSingleVideoView;
    /**
     * Set when playback finishes so the next scrollStopped call restarts, even when the same item
     * is passed again.
     */
    private boolean justCompleted = false;
    private int screenwidth;

    public ArtistProfileAdapter(ArtistProfileActivity parentActivity){
        this.mParentActivity = parentActivity;
        mSingleVideoView = new VideoView(parentActivity);
        screenwidth = UiUtils.getScreenWidth(mParentActivity);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list_item, parent, false);

        final ViewHolder viewHolder = new ViewHolder(v);
        mViewList.add(v);
        mViewHolderList.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.mTextView.setText(mDataset.get(position).getName());
        // Stored so scrollStopped and the prepare callback can map an item back to its Datum; the
        // root's tag below points at this holder for that lookup.
        holder.position = position;

        holder.mParent.setTag(holder);

        // A recycled holder may still contain the shared VideoView, so it is hidden and stopped
        // and the newly bound item does not show the old video; it is no longer the playing item.
        if(holder.mVideoViewContainer.getChildCount() != 0){
            holder.mVideoViewContainer.setVisibility(View.INVISIBLE);
            ((VideoView)holder.mVideoViewContainer.getChildAt(0)).stopPlayback();
            mLastPlayingItem = null;
        }

        holder.mProgressBar.setVisibility(View.INVISIBLE);

        String imageUri = "https://cdn.mediahost.example/"+mDataset.get(position).getCompressImageUrl();

        holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three parents up from the play button is the item root used by scrollStopped. If
                // that is the playing item, the paused video resumes in place; otherwise the item
                // is selected and its Datum handed to the activity.
                if(holder.mPlayButton.getParent().getParent().getParent() == mLastPlayingItem){
                    //item already played
                    NetworkUtils.postAnalyticsData(mParentActivity, "newsFeedVideoPlayed", mDataset.get(position).getId());
                    mParentActivity.videoPaused = false;
                    mSingleVideoView.start();
                    holder.mDarkCover.setVisibility(View.INVISIBLE);
                }else {

                    Datum datum = scrollStopped((LinearLayout) holder.mPlayButton.getParent().getParent().getParent());
                    mParentActivity.listItemClicked(datum);
                }
            }
        });

        if (mDataset.get(position).getVideoMeta().getCompressedWidth() != null && mDataset.get(position).getVideoMeta().getCompressedHeight() != null) {
            float ratio = (float) mDataset.get(position).getVideoMeta().getCompressedWidth() / (float) mDataset.get(position).getVideoMeta().getCompressedHeight();
            // Height follows the compressed video's aspect ratio at full screen width: 1920 by
            // 1080 on a 1080-pixel screen gives ratio 1.78 and height 607. Without both sizes the
            // container keeps its earlier height, which for a recycled holder is the previous
            // item's.
            int newHeight = (int) (screenwidth / ratio);
            holder.mImageViewContainer.getLayoutParams().height = newHeight;
            LogService.log("imageRatio", "ratio=" + ratio + "   newHeight=" + newHeight + "   oldwidth=" + holder.mParent.getLayoutParams().width + "  screenwidth=" + screenwidth);
        } else {
            LogService.log("imageRatio", "NULLVALUE  width=" + mDataset.get(position).getVideoMeta().getCompressedWidth() + "   height =" + mDataset.get(position).getVideoMeta().getCompressedHeight());
        }

        GlideApp
                .with(mParentActivity)
                .load(imageUri)
                .transform(new FillSpace())
                .into(holder.mImageView);

        // Binding the second-to-last item asks the activity for the next page; with 20 items this
        // happens at position 18, and again each time that position is rebound.
        if (position == mDataset.size() - 2){
            mParentActivity.fetchNextPage();
        }

    }

    //This method is called whenever the scroll has stopped between list items
    public Datum scrollStopped(LinearLayout currentItem){

        ViewHolder itemViewHolder = null;
        if(currentItem != null){
            itemViewHolder = (ViewHolder) currentItem.getTag();
        }

        // Nothing happens when the same item is passed again unless its video finished. A null
        // item clears the selection and dims every item but plays nothing.
        if(mLastPlayingItem != currentItem || justCompleted) {

            justCompleted = false;

            mLastPlayingItem = currentItem;

            // Dims every inflated item; the selected item's title turns white only after its video
            // is prepared.
            for(int i = 0; i < mViewList.size(); i++){
                mViewList.get(i).findViewById(R.id.item_progressbar).setVisibility(View.INVISIBLE);
                mViewList.get(i).findViewById(R.id.dark_cover).setVisibility(View.VISIBLE);
                TextView textView = mViewList.get(i).findViewById(R.id.video_title);
                //#a5a4a5
                textView.setTextColor(Color.argb(255,165,164,165));
            }

            if(currentItem != null && itemViewHolder != null) {

                // The spinner shows only when playback will start; while the activity is paused
                // the item just waits for the prepare.
                if (!mParentActivity.videoPaused)
                     currentItem.findViewById(R.id.item_progressbar).setVisibility(View.VISIBLE);

                //need to remove mSingleVideoView from parent if it is added to a parent
                LinearLayout videoViewParent = (LinearLayout) mSingleVideoView.getParent();
                // A view can have only one parent, so the VideoView is detached from its old
                // container before being added to the new one.
                if (videoViewParent != null) {
                    videoViewParent.removeAllViews();
                }

                ((ViewHolder) currentItem.getTag()).mVideoViewContainer.addView(mSingleVideoView);

                mSingleVideoView.stopPlayback();
                mSingleVideoView.suspend();
                // The URL comes from the holder's current position, which is also recorded in
                // lastPosition for the check in onPrepared.
                final String compressedUri = "https://cdn.mediahost.example/"+mDataset.get(itemViewHolder.position).getCompressVideoUrl();
                lastPosition = itemViewHolder.position;

                try {
                    if (!mSingleVideoView.isPlaying()){
                        mSingleVideoView.setVideoURI(Uri.parse(compressedUri));
                    }

                    ((ViewHolder) currentItem.getTag()).mVideoViewContainer.setVisibility(View.INVISIBLE);
                    ((ViewHolder) currentItem.getTag()).mDarkCover.setVisibility(View.INVISIBLE);

                    final ViewHolder finalItemViewHolder = itemViewHolder;
                    // Runs asynchronously after setVideoURI; it reads the holder again through the
                    // item's tag, because by then the holder may show another position.
                    mSingleVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mediaPlayer, int state, int progress) {
                                    // Buffering start and end toggle the item's spinner; returning
                                    // false leaves other info events to the player's default
                                    // handling.
                                    if (state == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                                        mParentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ViewHolder) currentItem.getTag()).mProgressBar.setVisibility(View.VISIBLE);
                                            }
                                        });

                                    } if (state == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                                        mParentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ViewHolder) currentItem.getTag()).mProgressBar.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    }
                                    return false;
                                }
                            });

                            // Corrects the container height with the real video size, e.g. 1280 by
                            // 720 on a 1080-pixel screen gives 607, then sizes the VideoView to
                            // the thumbnail's current width and height.
                            float ratio = (float)mediaPlayer.getVideoWidth() / (float)mediaPlayer.getVideoHeight();
                            int newHeight = (int)(screenwidth/ratio);
                            ((ViewHolder) currentItem.getTag()).mImageViewContainer.getLayoutParams().height = newHeight;

                            ((ViewHolder) currentItem.getTag()).mProgressBar.setVisibility(View.INVISIBLE);
                            ((ViewHolder) currentItem.getTag()).mVideoViewContainer.setVisibility(View.VISIBLE);

                            if (mParentActivity.videoPaused)
                                ((ViewHolder) currentItem.getTag()).mDarkCover.setVisibility(View.VISIBLE);

                            mSingleVideoView.setLayoutParams(new LinearLayout.LayoutParams(
                                    ((ViewHolder) currentItem.getTag()).mImageView.getWidth(),
                                    ((ViewHolder) currentItem.getTag()).mImageView.getHeight()));

                            if(lastPosition == ((ViewHolder) currentItem.getTag()).position){

                                TextView textView = currentItem.findViewById(R.id.video_title);
                                textView.setTextColor(Color.WHITE);

                                NetworkUtils.postAnalyticsData(mParentActivity, "newsFeedVideoPlayed", mDataset.get(finalItemViewHolder.position).getId());
                                // With the activity paused, the video is started and paused at
                                // once and the flag is cleared, so the play button's same-item
                                // branch resumes it.
                                if (mParentActivity.videoPaused) {
                                    mSingleVideoView.start();
                                    mParentActivity.videoPaused = false;
                                    mSingleVideoView.pause();
                                } else {
                                    mSingleVideoView.start();
                                }

                                ((LinearLayout) mSingleVideoView.getParent()).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // A tap on the video's container pauses it only while the
                                        // VideoView is its sole child, sets the activity's paused
                                        // flag and shows the dark cover.
                                        if (((LinearLayout) view).getChildCount() == 1) {
                                            mSingleVideoView.pause();
                                            mParentActivity.videoPaused = true;
                                            ((ViewHolder) currentItem.getTag()).mDarkCover.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }else {
                                // The holder now shows a different position, so the activity is
                                // asked to select the item to play again instead of this one
                                // starting.
                                mParentActivity.startVideoInList();
                            }
                        }
                    });

                    mSingleVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Marks completion so the next scrollStopped restarts, and gives the
                            // activity the thumbnail and title heights plus the thumbnail's
                            // on-screen top and bottom.
                            justCompleted = true;
                            Rect rect = new Rect();
                            finalItemViewHolder.mImageView.getGlobalVisibleRect(rect);
                            mParentActivity.playCompleted(finalItemViewHolder.mImageView.getHeight(), finalItemViewHolder.mTextView.getHeight(), rect.top, rect.bottom);
                            ((ViewHolder) currentItem.getTag()).mDarkCover.setVisibility(View.VISIBLE);

                        }
                    });
                }catch(IllegalStateException e){

                    LogService.log("ERROR","IllegalStateException e="+e);

                }

            }
        }

        // Returns the selected item's Datum, or the first Datum when no item or no holder tag was
        // given.
        if (itemViewHolder != null){
            return mDataset.get(itemViewHolder.position);
        }
        return mDataset.get(0);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, then rebinds every item.
     */
    public void setDataset(ArrayList<Datum> dataset){
        mDataset = dataset;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mParent;
        public TextView mTextView;
        public ImageView mImageView;
        private int position;
        public ConstraintLayout mImageViewContainer;
        public LinearLayout mVideoViewContainer;
        public View mPlayButton;
        public View mDarkCover;
        public ProgressBar mProgressBar;

        public ViewHolder(View v) {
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

    /**
     * suspend runs even when nothing was playing; scrollStopped sets a new URI before the next
     * playback.
     */
    public void stopVideo(){
        if (mSingleVideoView != null)
            if (mSingleVideoView.isPlaying())
                mSingleVideoView.stopPlayback();
        mSingleVideoView.suspend();
    }


    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            holder.mVideoViewContainer.getChildCount();
        }catch(Exception e){
            LogService.log("ERROR", "onViewRecycled e="+e);
        }
    }
}
