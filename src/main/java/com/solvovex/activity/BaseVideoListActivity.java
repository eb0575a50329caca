/*
 * Adds network awareness and scroll positioning shared by video-list screens. A connectivity
 * broadcast receiver is registered in onResume and unregistered in onPause, so network changes are
 * only handled while the screen is in the foreground. Each broadcast runs checkNetwork, which
 * shows or hides the no-network message, records the state in networkConnected and, when
 * connected, calls fetchNextPage, which subclasses override. A subclass must assign mRecyclerView
 * before getCurrentItem or playCompleted run, and it keeps headerHeight current.
 */
package com.solvovex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.solvovex.R;
import com.solvovex.utils.NetworkUtils;

public class BaseVideoListActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    public boolean videoPaused = false;
    /**
     * Height in pixels of the overlay covering the list top, subtracted in playCompleted; it stays
     * 0 until a subclass sets it.
     */
    int headerHeight = 0;

    boolean networkConnected;
    private IntentFilter mIntentFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    }

    void checkNetwork() {
        if (NetworkUtils.hasNetworkConnection(this)) {
            findViewById(R.id.no_network_msg).setVisibility(View.INVISIBLE);
            networkConnected = true;
            // Every connectivity broadcast received while connected requests another page, not
            // only the first one.
            fetchNextPage();
        } else {
            findViewById(R.id.no_network_msg).setVisibility(View.VISIBLE);
            networkConnected = false;
        }
    }

    void setButtonVisibilityByNetworkState(View view){
        if(networkConnected){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.INVISIBLE);
        }
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(mIntentReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mIntentReceiver);
    }

    public void fetchNextPage() {
    }

    LinearLayout getCurrentItem(int headerHeight) {
        int listPosition[] = new int[2];
        mRecyclerView.getLocationOnScreen(listPosition);
        // The probe point is the list's horizontal centre and a quarter of its height, shifted by
        // the list's on-screen top and the header height. For example, height 1600, top at 200 and
        // header 300 give y = 400 - 200 + 300 = 500. If no child lies there, the result is null.
        return (LinearLayout) mRecyclerView.findChildViewUnder(mRecyclerView.getWidth() / 2, mRecyclerView.getHeight() / 4 - listPosition[1] + headerHeight);
    }

    public void playCompleted(int thumbnailHeight, int titleHeight, int thumbnailTop, int thumbnailBottom) {
        // For example, thumbnailBottom 800, titleHeight 100 and headerHeight 300 give a smooth
        // scroll of 600 px down.
        int diff = thumbnailBottom + titleHeight - headerHeight;

        mRecyclerView.smoothScrollBy(0, diff);
    }
}
