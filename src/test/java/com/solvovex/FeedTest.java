/*
 * Drives the feed and artist-profile activities under Robolectric against the server that
 * TestHost.start provides. Each test builds an activity, sends a connectivity broadcast to start
 * loading, and waits with TestHost.idleUntil for the adapter to fill. It then checks the shown
 * items against server.feed(). The tests cover paging, playback of the focused item, opening the
 * artist, rebinding a playing row, and the stop after an empty page. A further test checks the
 * offline message.
 */
package com.solvovex;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvovex.activity.ArtistProfileActivity;
import com.solvovex.activity.VideoListActivity;
import com.solvovex.stubs.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // A fresh server per test keeps the uploads of one test out of the next.
        server = TestHost.start();
    }

    /**
     * On a device the system's sticky connectivity broadcast starts the first page.
     */
    static void connectivityChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before returning, and
        // feedStopsAskingAfterAnEmptyPage relies on each further call leading to one more page
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedShowsPagesPlaysAnItemAndOpensItsArtist() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and adapter
        // exist.
        VideoListActivity feed = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.video_list);
        connectivityChanged();
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // The first page holds exactly 10 items, and they appear in the server's order, as the
        // title check of row 0 shows.
        assertEquals(10, list.getAdapter().getItemCount());
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.video_title);
        assertEquals(server.feed().get(0).getAsJsonObject("artwork").get("name").getAsString(), firstTitle.getText().toString());

        // the item under the focus point plays and its artist fills the header
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JsonObject artist = server.feed().get(0).getAsJsonObject("artist");
        TextView first = feed.findViewById(R.id.artist_first_name_video_list);
        TextView last = feed.findViewById(R.id.artist_last_name_video_list);
        // Joining the first and last name with a space and trimming matches a one-word display
        // name as well, for example "Ada" + " " + "" becomes "Ada".
        assertEquals(artist.get("displayName").getAsString(), (first.getText() + " " + last.getText()).trim());
        // Exactly one child in the row's container means a video view was added to the playing
        // item.
        assertEquals(1, ((ViewGroup) list.getChildAt(0).findViewById(R.id.item_video_view_container)).getChildCount());

        // binding the second-to-last item asks for the next page
        list.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() > 10);
        assertEquals(server.feed().size(), list.getAdapter().getItemCount());

        feed.findViewById(R.id.profile_button_video_list).performClick();
        Intent profile = shadowOf(feed).getNextStartedActivity();
        assertEquals(ArtistProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The intent carries the artist of item 0 under the "artistId" extra.
        assertEquals(artist.get("id").getAsString(), profile.getStringExtra("artistId"));

        // Building the profile from the captured intent gives it the same extra that the feed
        // sent.
        ArtistProfileActivity profileActivity = Robolectric.buildActivity(ArtistProfileActivity.class, profile).setup().get();
        connectivityChanged();
        RecyclerView videos = profileActivity.findViewById(R.id.artist_video_list);
        TestHost.idleUntil(() -> videos.getAdapter().getItemCount() > 0);
        assertEquals(artist.get("displayName").getAsString(), ((TextView) profileActivity.findViewById(R.id.artist_name_artist_profile)).getText().toString());
        // The profile must list every feed item whose artist id matches, no more and no fewer.
        long artistItems = server.feed().stream().filter(i -> i.getAsJsonObject("artist").get("id").equals(artist.get("id"))).count();
        assertEquals(artistItems, videos.getAdapter().getItemCount());
    }

    /**
     * Scrolling rebinds the row that holds the playing video to another item; its play button then
     * plays that item. Returns the video's address.
     */
    static String tapPlayOnPlayingRowReboundTo(RecyclerView list, int position) {
        // Child 0 is the row that played after the earlier one-second idle; it is rebound by hand
        // to a new position, as scrolling would do.
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(row, position);
        row.itemView.findViewById(R.id.play_button).performClick();
        ViewGroup container = row.itemView.findViewById(R.id.item_video_view_container);
        // The container's first child is read as the VideoView whose address the click set.
        return shadowOf((VideoView) container.getChildAt(0)).getVideoURIString();
    }

    @Test
    public void aReboundPlayingRowPlaysItsNewItemInFeedAndProfile() throws Exception {
        VideoListActivity feed = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.video_list);
        connectivityChanged();
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // endsWith is used because the played address carries a host prefix before the item's
        // compressVideoUrl.
        assertTrue(tapPlayOnPlayingRowReboundTo(list, 1).endsWith(server.feed().get(1).get("compressVideoUrl").getAsString()));

        JsonObject artist = server.feed().get(0).getAsJsonObject("artist");
        ArtistProfileActivity profile = Robolectric.buildActivity(ArtistProfileActivity.class,
                new Intent(feed, ArtistProfileActivity.class).putExtra("artistId", artist.get("id").getAsString())).setup().get();
        connectivityChanged();
        RecyclerView videos = profile.findViewById(R.id.artist_video_list);
        TestHost.idleUntil(() -> videos.getAdapter().getItemCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // skip(1) takes the artist's second item, which is the one at position 1 of the profile
        // list.
        JsonObject second = server.feed().stream().filter(i -> i.getAsJsonObject("artist").get("id").equals(artist.get("id"))).skip(1).findFirst().get();
        assertTrue(tapPlayOnPlayingRowReboundTo(videos, 1).endsWith(second.get("compressVideoUrl").getAsString()));
    }

    @Test
    public void feedStopsAskingAfterAnEmptyPage() throws Exception {
        VideoListActivity feed = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.video_list);
        connectivityChanged();
        // The first broadcast loads 10 items and the second loads the rest; the third gets an
        // empty page.
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        connectivityChanged();
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == server.feed().size());
        connectivityChanged(); // the empty page
        // With nothing to wait for, a fixed sleep lets the background call finish before the
        // looper delivers its result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // a new share would be on a next page, but the feed asks no more
        int before = server.feed().size();
        // 200 is the upload's HTTP status; the new item would only appear on a later page.
        assertEquals(200, TestHost.upload(feed, "aw-02", "clip"));
        connectivityChanged();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineShowsNoNetworkMessage() {
        VideoListActivity feed = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) feed.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat itself as offline, showing the message
        // and hiding the profile button.
        shadowOf(cm).setActiveNetworkInfo(null);
        connectivityChanged();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.no_network_msg).getVisibility());
        assertEquals(View.INVISIBLE, feed.findViewById(R.id.profile_button_video_list).getVisibility());
    }
}
