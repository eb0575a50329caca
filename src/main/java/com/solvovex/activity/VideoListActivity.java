/*
 * Shows a paged feed of shared artworks in a RecyclerView and plays the item under a focus point.
 * fetchNextPage requests PAGE_SIZE items starting at the current dataset size and appends them,
 * then stops fetching after the first empty page. Scroll events call startVideoInList, which asks
 * the adapter to play the item found by getCurrentItem and fills the header with that item's
 * artist. With the standby extra set, a standby header is shown and the first loaded page does not
 * autoplay, and the first scroll or item click switches to a compact standby header.
 */
package com.solvovex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvovex.R;
import com.solvovex.data.sharedartworkdata.SharedArtworkData;
import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;
import com.solvovex.interfaces.SharedArtworkCallback;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.StringUtils;
import com.solvovex.videolist.GlideApp;
import com.solvovex.videolist.VideoListAdapter;
import com.bumptech.glide.request.RequestOptions;

public class VideoListActivity extends BaseVideoListActivity {

    public static String STANDBY_FLAG = "standby_flag";

    private RecyclerView.LayoutManager mLayoutManager;
    private VideoListAdapter mAdapter;
    /**
     * This one list is handed to the adapter and appended in place, so notifyDataSetChanged shows
     * new pages.
     */
    private SharedArtworkResponse mDataset = new SharedArtworkResponse();
    /**
     * The offset is the current size: after two full pages, 20 items, the next request asks for 10
     * from offset 20.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Set to false after the first empty page and never set back to true in this class, so
     * fetching ends for the life of the activity.
     */
    private boolean canFetchData = true;
    private boolean isStandby = false;
    private boolean isTouched = false;
    /**
     * True only in standby mode; the first delayed callback after a non-empty page clears it
     * instead of starting playback, and later pages autoplay.
     */
    private boolean blockFirstPlay = true;

    private ImageView headerBackButton;
    private ImageView headerStandbyBackButton;
    private TextView wakeUpButton;

    private ImageView headerArtistImage;
    private TextView headerArtistFirstName;
    private TextView headerArtistLastName;
    private TextView headerArtistProfileButton;

    private TextView standByHeaderRow1;
    private TextView standByHeaderRow2;

    private View header;
    private View standByHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        isStandby = getIntent().getBooleanExtra(STANDBY_FLAG, false);

        headerBackButton = findViewById(R.id.back_button_video_list);
        headerStandbyBackButton = findViewById(R.id.back_button_video_list_standby);
        wakeUpButton = findViewById(R.id.wake_up_button_video_list);

        headerArtistImage = findViewById(R.id.artist_image_video_list);
        headerArtistFirstName = findViewById(R.id.artist_first_name_video_list);
        headerArtistLastName = findViewById(R.id.artist_last_name_video_list);
        headerArtistProfileButton = findViewById(R.id.profile_button_video_list);

        this.header = findViewById(R.id.video_list_header);
        this.standByHeader = findViewById(R.id.video_list_standby_ui);

        standByHeaderRow1 = findViewById(R.id.video_list_standby_ui_row_1);
        standByHeaderRow2 = findViewById(R.id.video_list_standby_ui_row_2);

        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideoAndClose();
            }
        });
        wakeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideoAndClose();
            }
        });
        headerStandbyBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideoAndClose();
            }
        });

        mRecyclerView = findViewById(R.id.video_list);
        if (isStandby) {
            showStandbyUi();

        } else {
            hideStandbyUi();
            blockFirstPlay = false;
        }
        // The adapter is set up after mRecyclerView is assigned, because initAdapter uses it.
        initAdapter();
    }

    private void showStandbyUi() {
        this.headerBackButton.setVisibility(View.GONE);
        this.headerStandbyBackButton.setVisibility(View.GONE);
        this.standByHeader.setVisibility(View.VISIBLE);

    }

    private void hideStandbyUi() {
        this.headerBackButton.setVisibility(View.VISIBLE);
        this.headerStandbyBackButton.setVisibility(View.VISIBLE);
        this.standByHeader.setVisibility(View.GONE);
        this.wakeUpButton.setVisibility(View.GONE);
    }

    public void fetchNextPage() {
        if (canFetchData) {



            NetworkUtils.callSharedArtworksApi(mDataset.size(), PAGE_SIZE, new SharedArtworkCallback() {
                @Override
                public void onResponseReceived(SharedArtworkResponse data) {
                    // Both the dataset change and the adapter notification happen on the UI
                    // thread, as RecyclerView requires.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogService.log("onResponseReceived", "data.size=" + data.size());
                            if (data.size() > 0) {
                                findViewById(R.id.profile_button_video_list).setVisibility(View.VISIBLE);
                                mDataset.addAll(data);
                                mAdapter.notifyDataSetChanged();
                                // The 500 ms delay lets the list lay out the new rows before a
                                // visible item is chosen for playback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (blockFirstPlay) {
                                            blockFirstPlay = false;
                                        } else {
                                            startVideoInList("1");
                                        }
                                    }
                                }, 500);

                            } else {
                                canFetchData = false;
                            }
                        }
                    });
                }
            });
        }
    }

    private void updateHeader(SharedArtworkData data) {


        // The artist filename is appended to a fixed CDN base. Only names ending in .jpeg, .jpg or
        // .png are loaded, and the check is case-sensitive, so "a.JPG" shows the generic
        // placeholder.
        String artistImageFilename = "https://cdn.app.example/" + data.getArtist().getFilename();
        if (artistImageFilename.endsWith(".jpeg") || artistImageFilename.endsWith(".jpg") || artistImageFilename.endsWith(".png")) {
            GlideApp.with(this)
                    .load(artistImageFilename)
                    .apply(RequestOptions.circleCropTransform())
                    .into(headerArtistImage);
        } else {
            GlideApp.with(this)
                    .load(R.drawable.generic_user)
                    .apply(RequestOptions.circleCropTransform())
                    .into(headerArtistImage);
        }

        headerArtistFirstName.setText(StringUtils.getFirstName(data.getArtist().getDisplayName()));
        headerArtistLastName.setText(StringUtils.getLastName(data.getArtist().getDisplayName()));
        // The listener is replaced on every update, so the profile button always opens the artist
        // last shown.
        headerArtistProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VideoListActivity.this, ArtistProfileActivity.class);
                LogService.log("signature--", "artistId = " + data.getArtist().getId());
                i.putExtra("artistId", data.getArtist().getId());
                startActivity(i);
            }
        });
    }

    private void stopVideoAndClose() {
        // Playback is stopped before finishing, so the video does not outlive the screen.
        mAdapter.stopVideo();
        finish();
    }

    public void startVideoInList(String reason) {

        try {

            // getCurrentItem uses only the main header height, while headerHeight adds the standby
            // header for later scroll corrections. An IllegalArgumentException anywhere here is
            // ignored and leaves the header unchanged.
            SharedArtworkData data = mAdapter.scrollStopped(getCurrentItem(header.getMeasuredHeight()));
            headerHeight = header.getMeasuredHeight() + standByHeader.getMeasuredHeight();
            updateHeader(data);

        } catch (IllegalArgumentException ex) {
        }
    }


    public void listItemClicked(SharedArtworkData artwork) {
        updateHeader(artwork);
        animateStandbyHeader();
    }


    private void initAdapter() {

        // Returning false stops the list from scrolling by itself when a child asks to be brought
        // on screen, so only the user's scrolling moves it.
        mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                return false;
            }
        };

        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new VideoListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                videoPaused = false;
                // Only slow drag steps pick a video: dy = 6 while dragging starts one, while dy =
                // 25 or a fling step does not.
                if (Math.abs(dy) < 10 && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Brought to the front on every slow step so the headers stay drawn above the
                    // rows.
                    header.bringToFront();
                    if (isStandby) {
                        standByHeader.bringToFront();
                        wakeUpButton.bringToFront();
                    }
                    startVideoInList("2");
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                videoPaused = false;
                header.bringToFront();
                if (isStandby) {
                    standByHeader.bringToFront();
                    wakeUpButton.bringToFront();
                }
                // Reaching idle after any scroll picks the item under the focus point.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    startVideoInList("3");

                }
                // Any state change, including the start of a drag, switches the standby header to
                // its compact form.
                animateStandbyHeader();
            }
        });

        mAdapter.setDataset(mDataset);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new layout manager and adapter are built and given the same mDataset, so loaded pages
        // are kept after the configuration change.
        initAdapter();
        mAdapter.setDataset(mDataset);
    }


    @Override
    void checkNetwork() {
        super.checkNetwork();
        // The profile button is shown only while connected.
        super.setButtonVisibilityByNetworkState(findViewById(R.id.profile_button_video_list));
    }

    private void animateStandbyHeader() {
        changeStandbyHeader();
    }

    private void changeStandbyHeader() {

        // Runs once, and only in standby mode; isTouched keeps later scrolls from repeating the
        // change.
        if (!isTouched && isStandby) {
            isTouched = true;
            this.headerBackButton.setVisibility(View.GONE);
            this.standByHeaderRow2.setVisibility(View.GONE);
            this.wakeUpButton.setVisibility(View.GONE);
            this.standByHeaderRow1.setText("the app is in standby.");
            this.standByHeaderRow1.setGravity(Gravity.RIGHT);
            this.headerStandbyBackButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through stopVideoAndClose so playback stops before the activity finishes.
        stopVideoAndClose();
    }
}
