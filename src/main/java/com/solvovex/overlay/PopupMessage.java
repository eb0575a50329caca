/*
 * Controls a message banner on the scanner screen. The constructor finds the banner views inside
 * the given parent, sets up the click handlers and fills two lists of drawable and string ids.
 * Both lists are indexed by message type. setMessage records the current type and shows that
 * type's image and text. For MSG_TYPE_NONE it hides the banner instead. For MSG_TYPE_ICON_INFO it
 * also shows either a separate info layout or an underlined link row, depending on the language
 * flag. The stored type controls the image button's handler, which starts the dev-mode flow only
 * while the icon-info message is shown. A static helper shows an update dialog that cannot be
 * dismissed without pressing a button.
 */
package com.solvovex.overlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvovex.R;
import com.solvovex.activity.ScannerActivity;
import com.solvovex.utils.DevModeHelper;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.Utils;

import java.util.ArrayList;

public class PopupMessage {

    private static final String TAG = PopupMessage.class.getSimpleName();
    private Context context = null;
    private View mDevModeButton;
    private View mSolvovexLink;
    private View mMessageView;
    private ImageView mImageView;
    private TextView mTextView;
    private TextView linkTextView;
    /**
     * May be null when the parent has no such layout; setMessage checks it before each use.
     */
    private View specialChinaInfoPopup;

    /**
     * Each type from 0 to 5 is also an index into images and text, so the add order in the
     * constructor has to follow these values.
     */
    public static int MSG_TYPE_NONE = -1;

    public static int MSG_TYPE_HEADPHONES = 0;

    public static int MSG_TYPE_ICON_INFO = 1;
    public static int MSG_TYPE_FLASHLIGHT = 2;
    public static int MSG_TYPE_7SEC = 3;
    public static int MSG_TYPE_SLOW_CONN = 4;
    public static int MSG_TYPE_NO_CONN = 5;
    /**
     * The last type passed to setMessage; both the dev-mode button handler and getMessageType read
     * it.
     */
    private Integer messageType = MSG_TYPE_NONE;

    /**
     * Two parallel lists filled in the constructor: images.get(t) and text.get(t) belong to the
     * same message type t.
     */
    private ArrayList<Integer> images = new ArrayList<>();
    private ArrayList<Integer> text = new ArrayList<>();

    public PopupMessage(ScannerActivity context, ConstraintLayout parent) {
        this.context = context;
        mMessageView = parent.findViewById(R.id.messageLayout);
        mSolvovexLink = parent.findViewById(R.id.messageLayout2);
        mImageView = parent.findViewById(R.id.messageImg);
        mTextView = parent.findViewById(R.id.messageTxt);
        linkTextView = parent.findViewById(R.id.messageTxt2);
        specialChinaInfoPopup = parent.findViewById(R.id.cn_info_layout);
        try {
            mDevModeButton = parent.findViewById(R.id.cn_info_messageImg1);
        } catch (Exception ex) {
            mDevModeButton = parent.findViewById(R.id.messageImg);
        }

        // findViewById returns null rather than throwing when the id is absent, so this check is
        // what swaps in the plain message image as the dev-mode button.
        if (mDevModeButton == null) {
            mDevModeButton = parent.findViewById(R.id.messageImg);
        }
        mDevModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.sendFirebaseEvent(context,"devModeButton","devModeButton");
                // Taps count toward dev mode only while the icon-info message is shown and dev
                // mode is still off; the helper's callback then tells the activity that dev mode
                // is on.
                if (messageType == MSG_TYPE_ICON_INFO) {
                    if (!DevModeHelper.getInstance().isDevMode()) {
                        DevModeHelper.getInstance().devModeButtonClicked(context, new DevModeHelper.DevModeCallback() {
                            @Override
                            public void devModeEnabled() {
                                context.devModeEnabled();
                            }
                        });
                    }
                }
            }
        });
        mSolvovexLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.sendFirebaseEvent(context,"solvovexLinkClicked","solvovexLinkClicked");
                // Opens the link in whatever browser handles ACTION_VIEW; the language check below
                // can replace the intent before it is started.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gallery.example"));
                if (Utils.deviceLanguageIsChinese()) {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gallery.example"));
                }
                context.startActivity(browserIntent);
            }
        });

        // The add order must match the MSG_TYPE values: index 0 is headphones, 1 is icon info, 2
        // is flashlight, 3 is 7sec, 4 is slow connection and 5 is no connection.
        images.add(R.drawable.message_headphones_img);
        images.add(R.drawable.message_icon_info_img);
        images.add(R.drawable.message_flashlight_img);
        images.add(R.drawable.message_7sec_img);
        images.add(R.drawable.message_slow_conn_img);
        images.add(R.drawable.message_no_conn_img);

        text.add(R.string.message_headphones_txt);
        text.add(R.string.message_icon_info_txt);
        text.add(R.string.message_flashlight_txt);
        text.add(R.string.message_7sec_txt);
        text.add(R.string.message_slow_conn_txt);
        text.add(R.string.message_no_conn_txt);
    }

    /**
     * Posts setMessage to the activity's UI thread so callers on other threads can change the
     * views. If the caller is not on the UI thread, the views change after this method returns.
     */
    public void showMessage(Activity activity, final int message, final boolean deviceLanguageIsChinese) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMessage(message, deviceLanguageIsChinese);
            }
        });
    }

    /**
     * Touches views, so it has to run on the UI thread. Any type above MSG_TYPE_NONE is used
     * directly as a list index: for example, 2 shows the flashlight image and text, and a value
     * above 5 throws IndexOutOfBoundsException.
     */
    public void setMessage(int msgType, boolean deviceLanguageIsChinese) {

        messageType = msgType;
        if (msgType > MSG_TYPE_NONE) {
            mMessageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(images.get(msgType));
            mTextView.setText(context.getResources().getText(text.get(msgType)));
        } else {
            mMessageView.setVisibility(View.GONE);
        }
        if (msgType == MSG_TYPE_ICON_INFO) {
            // On Chinese devices the standard banner that was just made visible is hidden again,
            // and the separate info layout takes its place.
            if (deviceLanguageIsChinese) {
                mMessageView.setVisibility(View.GONE);
                if (specialChinaInfoPopup != null) {
                    specialChinaInfoPopup.setVisibility(View.VISIBLE);
                }
            } else {
                String artworkString = context.getResources().getString(R.string.solvovex_link_text);
                // The bold, underlined range comes from integer resources rather than from
                // searching the string, so it must match the length and wording of each
                // translation of solvovex_link_text.
                int startIndex = context.getResources().getInteger(R.integer.underline_start);
                int endIndex = context.getResources().getInteger(R.integer.underline_end);

                SpannableString underlined = new SpannableString(artworkString);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                // setSpan throws if start or end falls outside the string or end is before start;
                // flag 0 gives the spans no special behavior when the text is edited.
                underlined.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
                underlined.setSpan(boldSpan, startIndex, endIndex, 0);

                linkTextView.setText(underlined);
                mSolvovexLink.setVisibility(View.VISIBLE);
            }
        } else {
            // Every type other than icon info hides both the link row and the info layout.
            mSolvovexLink.setVisibility(View.GONE);
            if (specialChinaInfoPopup != null) {
                specialChinaInfoPopup.setVisibility(View.GONE);
            }
        }
    }

    public Integer getMessageType() {
        return messageType;
    }

    /**
     * Creates and shows a dialog only when dialog is null, and returns the new dialog. When a
     * dialog is passed in, nothing is shown and null is returned instead of that dialog.
     * clientCountry must be non-null, since equalsIgnoreCase is called on it.
     */
    public static AlertDialog showAppUpdateMessage(final Activity ctx, View parent, final String clientCountry, AlertDialog dialog) {
        if (dialog == null) {
            AlertDialog.Builder uiBuilder = new AlertDialog.Builder(ctx);
            uiBuilder.setMessage(R.string.app_update_alert_text);

            // For the country code cn, in any letter case, the single button only closes the
            // dialog. Everywhere else, OK opens the app's store page through a market: URI, and a
            // cancel button is added.
            if (clientCountry.equalsIgnoreCase("cn")) {
                uiBuilder.setPositiveButton(R.string.app_update_alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
            } else {
                uiBuilder.setPositiveButton(R.string.app_update_alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String url = "market://details?id=com.solvovex";
                        Uri marketUri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                        ctx.startActivity(intent);
                    }
                });
                uiBuilder.setNegativeButton(R.string.app_update_alert_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
            }
            dialog = uiBuilder.create();
            // The back key and taps outside the dialog cannot close it, so only the buttons
            // dismiss it.
            dialog.setCancelable(false);
            dialog.show();

            return dialog;
        }
        return null;
    }
}
