/*
 * Shows one artist, opened with the "artistId" extra: the artist's picture, name and description
 * above a list of the artist's videos, which plays the item under the focus point like the feed.
 * The profile is requested on the first connectivity broadcast while connected.
 */
package com.solvovex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvovex.R;
import com.solvovex.data.artistprofiledata.Artist;
import com.solvovex.data.artistprofiledata.ArtistProfileResponse;
import com.solvovex.data.artistprofiledata.Datum;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.videolist.ArtistProfileAdapter;
import com.solvovex.videolist.GlideApp;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ArtistProfileActivity extends BaseVideoListActivity {

    private static final String TAG = ArtistProfileActivity.class.getSimpleName();

    /**
     * Handed to the adapter in onCreate while still empty. showProfile only appends to it and then
     * calls notifyDataSetChanged, so the field keeps one list object.
     */
    private final ArrayList<Datum> mDataset = new ArrayList<>();
    private ArtistProfileAdapter mAdapter;
    private String artistId;
    /**
     * Set by the first response shown. fetchNextPage and showProfile both check it, so a repeated
     * broadcast or a late second reply does not add the videos twice.
     */
    private boolean profileLoaded = false;
    /**
     * Its measured height is read each time a video is chosen and passed to getCurrentItem.
     */
    private View header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_profile);
        artistId = getIntent().getStringExtra("artistId");
        header = findViewById(R.id.artist_profile_header);
        findViewById(R.id.back_button_artist_profile).setOnClickListener(v -> stopVideoAndClose());

        mRecyclerView = findViewById(R.id.artist_video_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ArtistProfileAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setDataset(mDataset);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Every scroll state change clears videoPaused, including the start of a drag. A
                // video is chosen only when the list comes to rest.
                videoPaused = false;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startVideoInList();
                }
            }
        });
    }

    @Override
    public void fetchNextPage() {
        if (!profileLoaded) {
            // The request can go out more than once before the first reply arrives. runOnUiThread
            // makes showProfile touch the views on the main thread, whatever thread the callback
            // uses.
            NetworkUtils.callArtistProfileApi(artistId, response -> runOnUiThread(() -> showProfile(response)));
        }
    }

    private void showProfile(ArtistProfileResponse response) {
        // Drops every reply after the first, for the case where fetchNextPage fired twice before
        // any answer came.
        if (profileLoaded) {
            return;
        }
        profileLoaded = true;
        Artist artist = response.getArtist();
        ((TextView) findViewById(R.id.artist_name_artist_profile)).setText(artist.getDisplayName());
        ((TextView) findViewById(R.id.artist_description_artist_profile)).setText(artist.getDescription());
        // The picture is loaded only when this URL ends in .jpeg, .jpg or .png. A name like a.gif,
        // or a null filename (the URL then ends in null), falls back to the generic_user drawable.
        String image = "https://cdn.app.example/" + artist.getFilename();
        GlideApp.with(this)
                .load(image.endsWith(".jpeg") || image.endsWith(".jpg") || image.endsWith(".png") ? image : R.drawable.generic_user)
                .apply(RequestOptions.circleCropTransform())
                .into((ImageView) findViewById(R.id.artist_image_artist_profile));
        // An empty data list leaves mDataset empty, so the delayed startVideoInList returns at
        // once.
        mDataset.addAll(response.getData());
        mAdapter.notifyDataSetChanged();
        // Lets the list lay out its rows before the item under the focus point is chosen.
        new Handler().postDelayed(this::startVideoInList, 500);
    }

    public void startVideoInList() {
        // Returns while the profile has not arrived, and also when the artist has no videos.
        if (mDataset.isEmpty()) {
            return;
        }
        try {
            // Read at call time because the header's size is only known after layout.
            headerHeight = header.getMeasuredHeight();
            mAdapter.scrollStopped(getCurrentItem(headerHeight));
        } catch (IllegalArgumentException ex) {
            LogService.log(TAG, "no item to play: " + ex);
        }
    }

    /**
     * Only logs the clicked video's name.
     */
    public void listItemClicked(Datum datum) {
        LogService.log(TAG, "playing " + datum.getName());
    }

    /**
     * The adapter's video is stopped before finish(), so playback does not go on after the screen
     * closes. Both the back button and the back key go through here.
     */
    private void stopVideoAndClose() {
        mAdapter.stopVideo();
        finish();
    }

    @Override
    public void onBackPressed() {
        stopVideoAndClose();
    }
}
