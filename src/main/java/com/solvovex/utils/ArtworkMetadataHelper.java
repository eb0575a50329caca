/*
 * Switches a scanner layout between the camera controls and an artwork info panel.
 * showArtworkMetadata hides the camera controls, leaving the record row visible in dev mode, then
 * shows the panel and calls fillMetadataLayout. fillMetadataLayout writes the artist, title and
 * description, and shows the web, Instagram, Facebook and Twitter buttons only when the matching
 * data exists. A button click logs two analytics events and builds an intent. For Instagram and
 * Facebook the intent takes an app-specific form when that app is installed. The intent is
 * launched through startActivity, which turns a launch failure into a toast. hideArtworkMetadata
 * brings the controls back and hides the panel.
 */
package com.solvovex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvovex.R;
import com.solvovex.activity.ScannerActivity;
import com.solvovex.data.mixedlayers.MixedTypeMetadata;

public class ArtworkMetadataHelper {

    private static final String TAG = ArtworkMetadataHelper.class.getSimpleName();

    /**
     * Repeated calls replace the click listeners of the buttons that end up visible, so those
     * buttons act on the newest metadata.
     */
    public static void showArtworkMetadata(ConstraintLayout mLayout, MixedTypeMetadata metadata, ScannerActivity scannerActivity) {
        mLayout.findViewById(R.id.camera_swap_button).setVisibility(View.GONE);
        mLayout.findViewById(R.id.flashButton).setVisibility(View.GONE);
        mLayout.findViewById(R.id.zoomLayout).setVisibility(View.GONE);
        mLayout.findViewById(R.id.rec_layout).setVisibility(View.GONE);
        // In dev mode the record row hidden just above is shown again, with the record button
        // visible and its info button hidden.
        if (DevModeHelper.getInstance().isDevMode()) {
            mLayout.findViewById(R.id.rec_button).setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.rec_info_button).setVisibility(View.GONE);
            mLayout.findViewById(R.id.rec_layout).setVisibility(View.VISIBLE);
        }
        mLayout.findViewById(R.id.rec_count_down).setVisibility(View.GONE);
        mLayout.findViewById(R.id.headphoneButton).setVisibility(View.GONE);

        mLayout.findViewById(R.id.camera_right_frame).setVisibility(View.GONE);
        mLayout.findViewById(R.id.camera_left_frame).setVisibility(View.GONE);

        mLayout.findViewById(R.id.metadata_layout).setVisibility(View.VISIBLE);

        fillMetadataLayout(mLayout, metadata, scannerActivity);
    }

    private static void fillMetadataLayout(ConstraintLayout mLayout, final MixedTypeMetadata metadata, final ScannerActivity activity) {
        TextView artistName = mLayout.findViewById(R.id.artist_name);
        // addText writes an empty string for null, so missing localized info clears the previous
        // artwork's text instead of leaving it on screen.
        addText(artistName, metadata.getLocalizedInfo() == null ? null : metadata.getLocalizedInfo().getArtistName());

        TextView artworkTitle = mLayout.findViewById(R.id.artwork_title);
        addText(artworkTitle, metadata.getLocalizedInfo() == null ? null : metadata.getLocalizedInfo().getArtworkName());

        TextView artworkDescription = mLayout.findViewById(R.id.artwork_description);
        addText(artworkDescription, metadata.getLocalizedInfo() == null ? null : metadata.getLocalizedInfo().getDescription());

        View browserButton = mLayout.findViewById(R.id.browser_button);
        View instagramButton = mLayout.findViewById(R.id.instagram_button);
        View facebookButton = mLayout.findViewById(R.id.facebook_button);
        View twitterButton = mLayout.findViewById(R.id.twitter_button);

        // With no localized info, all four buttons are hidden and no listeners are set. The early
        // return also keeps the per-field checks below from dereferencing null.
        if (metadata.getLocalizedInfo() == null) {

            browserButton.setVisibility(View.GONE);
            instagramButton.setVisibility(View.GONE);
            facebookButton.setVisibility(View.GONE);
            twitterButton.setVisibility(View.GONE);
            return;
        }

        // Only a null link hides this button; any other value is parsed as given, and a link no
        // app can open ends in the toast from startActivity.
        if (metadata.getLocalizedInfo().getWebsiteLink() == null) {
            browserButton.setVisibility(View.GONE);
        }
        else {
            browserButton.setVisibility(View.VISIBLE);
            browserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkUtils.sendFirebaseEvent(activity,"metaDataWebButton","metaDataWebButton");
                    NetworkUtils.postAnalyticsData(activity,"metaDataWebButton", activity.getmLastTrackedImageId());
                    // The link is read from metadata at click time, not when the listener is set.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(metadata.getLocalizedInfo().getWebsiteLink()));
                    startActivity(activity, intent, metadata);
                }
            });
        }
        // Shown when either the profile link or the id passes isValidMetadataField;
        // createInstagramIntent prefers the name taken from the link.
        if (StringUtils.isValidMetadataField(metadata.getLocalizedInfo().getInstagramProfileLink()) ||
            StringUtils.isValidMetadataField(metadata.getLocalizedInfo().getInstagramId())) {
            instagramButton.setVisibility(View.VISIBLE);
            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkUtils.sendFirebaseEvent(activity,"metaDataInstagramButton","metaDataInstagramButton");
                    NetworkUtils.postAnalyticsData(activity,"metaDataInstagramButton", activity.getmLastTrackedImageId());
                    Intent intent = createInstagramIntent(activity, metadata.getLocalizedInfo().getInstagramProfileLink(), metadata.getLocalizedInfo().getInstagramId());
                    startActivity(activity, intent, metadata);
                }
            });
        }
        else {
            instagramButton.setVisibility(View.GONE);
        }

        // Shown on the same either-or rule as Instagram; createFacebookIntent decides between the
        // app scheme and the web address.
        if (StringUtils.isValidMetadataField(metadata.getLocalizedInfo().getFacebookProfileLink()) ||
            StringUtils.isValidMetadataField(metadata.getLocalizedInfo().getFacebookId())) {
            facebookButton.setVisibility(View.VISIBLE);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkUtils.sendFirebaseEvent(activity,"metaDataFacebookButton","metaDataFacebookButton");
                    NetworkUtils.postAnalyticsData(activity,"metaDataFacebookButton", activity.getmLastTrackedImageId());
                    Intent intent = createFacebookIntent(activity, metadata.getLocalizedInfo().getFacebookProfileLink(), metadata.getLocalizedInfo().getFacebookId());
                    startActivity(activity, intent, metadata);
                }
            });
        }
        else {
            facebookButton.setVisibility(View.GONE);
        }

        if (StringUtils.isValidMetadataField(metadata.getLocalizedInfo().getTwitterProfileLink()) ||
                StringUtils.isValidMetadataField(metadata.getLocalizedInfo().getTwitterId())) {
            twitterButton.setVisibility(View.VISIBLE);
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkUtils.sendFirebaseEvent(activity,"metaDataTwitterButton","metaDataTwitterButton");
                    NetworkUtils.postAnalyticsData(activity,"metaDataTwitterButton", activity.getmLastTrackedImageId());
                    String link = metadata.getLocalizedInfo().getTwitterProfileLink();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.isValidMetadataField(link) ? link : "https://twitter.com/" + metadata.getLocalizedInfo().getTwitterId()));
                    startActivity(activity, intent, metadata);
                }
            });
        }
        else {
            twitterButton.setVisibility(View.GONE);
        }
    }

    private static Intent createFacebookIntent(Context context, String uri, String pageId) {
        String name = StringUtils.isValidMetadataField(uri) ? StringUtils.getUserFromUrl(uri) : pageId;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            if (pageId == null || pageId.equalsIgnoreCase("")) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + name));
            }
            else {
                if (!StringUtils.isValidMetadataField(uri) || uri.contains("page")) {
                    return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
                } else {
                    return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/" + name));
                }
            }
        } catch (ActivityNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + name));
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + name));
        }
    }

    private static Intent createInstagramIntent(Context context, String uri, String instagramId) {
        String name = StringUtils.isValidMetadataField(uri) ? StringUtils.getUserFromUrl(uri) : instagramId;
        try {
            context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/" + name)).setPackage("com.instagram.android");
        } catch (ActivityNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + name));
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + name));
        }
    }

    private static void addText(TextView textView, String value) {
        if (value != null) {
            textView.setText(value);
        }
        else {
            textView.setText("");
        }
    }

    /**
     * Makes every control that showArtworkMetadata hid visible again, including the record row,
     * its info button and the countdown, whatever the dev-mode state. It then hides the panel
     * without clearing its text or listeners.
     */
    public static void hideArtworkMetadata(ConstraintLayout mLayout) {
        mLayout.findViewById(R.id.camera_swap_button).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.flashButton).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.zoomLayout).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.headphoneButton).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.camera_right_frame).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.camera_left_frame).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.rec_layout).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.rec_info_button).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.rec_count_down).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.metadata_layout).setVisibility(View.GONE);
    }

    /**
     * Returns true when the package manager knows the package and false when it throws
     * NameNotFoundException.
     */
    public static boolean isAppInstalled(Activity activity, String packageName){
        try{
            activity.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Catches any exception from the launch, such as no app handling the URI, and shows a long
     * toast instead of crashing.
     */
    private static void startActivity(Activity activity, Intent intent, MixedTypeMetadata metadata) {
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
            UiUtils.showToast(activity, activity.getString(R.string.invalid_url_toast_text), Toast.LENGTH_LONG);
        }
    }
}
