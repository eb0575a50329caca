/*
 * Inflates a layout with one button; a tap logs an analytics event and passes index 0 to the
 * callback given through setCallback.
 */
package com.solvovex.overlay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvovex.R;
import com.solvovex.interfaces.OverlayCallback;
import com.solvovex.utils.NetworkUtils;

public class CameraPermissionFragment extends Fragment {

    private static final String TAG = CameraPermissionFragment.class.getSimpleName();
    private OverlayCallback mOverlayCallback;

    /**
     * Must run before the view can be clicked, because the click handler calls the callback
     * without a null check.
     */
    public void setCallback(OverlayCallback overlayCallback) {
        mOverlayCallback = overlayCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_light_overlay, container, false);
        layout.findViewById(R.id.overlay_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.sendFirebaseEvent(getActivity(),"camreaPermissionApprovedButton","camreaPermissionApprovedButton");
                // The argument 0 is the only value this screen reports to the callback.
                mOverlayCallback.OverlayButtonClicked(0);
            }
        });

        return layout;
    }
}
