/*
 * Builds the bottom navigation bar shared by the screens that extend it: five buttons found in the
 * subclass's layout each get an icon and a label, and each click starts the matching screen. The
 * messages button also carries a badge with the count from MessagesService, shown only when
 * positive. Subclasses must call setContentView before super.onCreate, since every lookup here
 * assumes the footer views exist; setBadgeCount lets a screen update the badge later.
 */
package com.welsalor.perkscard.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.facades.MessagesService;

public class FooterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();

        // Captured by the click listeners, where this would refer to the listener itself.
        final FooterActivity activity = this;

        LinearLayout buttonDiscounts = (LinearLayout) findViewById(R.id.button_bottom_nav_search);
        setupIconAndLabel(buttonDiscounts, res.getDrawable(R.drawable.bottom_nav_deals_icon), getString(R.string.deals));
        buttonDiscounts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent((Context) activity, SearchActivity.class);
                startActivity(i);
                // Only the deals button finishes the current screen after starting SearchActivity;
                // the other buttons leave it on the back stack.
                finish();
            }
        });

        LinearLayout buttonScan = (LinearLayout) findViewById(R.id.button_bottom_nav_scan);
        setupIconAndLabel(buttonScan, res.getDrawable(R.drawable.bottom_nav_scan_icon), getString(R.string.scan));
        buttonScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent((Context) activity, ScannerActivity.class);
                startActivity(i);
            }
        });

        LinearLayout buttonFavorites = (LinearLayout) findViewById(R.id.button_bottom_nav_favorites);
        setupIconAndLabel(buttonFavorites, res.getDrawable(R.drawable.bottom_nav_favorites_icon),
                getString(R.string.favorites));
        buttonFavorites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent((Context) activity, FavoritesActivity.class);
                startActivity(i);
            }
        });

        LinearLayout buttonMessages = (LinearLayout) findViewById(R.id.button_bottom_nav_messages);
        setupIconAndLabel(buttonMessages, res.getDrawable(R.drawable.bottom_nav_messages_icon),
                getString(R.string.messages));

        // The service can be null, in which case the badge is hidden rather than showing a count.
        MessagesService messagesService = BaseApplication.getMessagesService();
        TextView badgeCount = (TextView) buttonMessages.findViewById(R.id.bottom_nav_button_icon_badge);
        if (messagesService != null) {
            int messageCount = messagesService.getCount();
            // Example: a count of 3 shows the text "3"; zero or a negative count hides the badge.
            if (messageCount > 0) {
                badgeCount.setVisibility(View.VISIBLE);
                badgeCount.setText(String.valueOf(messageCount));
            } else {
                // INVISIBLE hides the badge but keeps its space in the layout.
                badgeCount.setVisibility(View.INVISIBLE);
            }
        } else {
            badgeCount.setVisibility(View.INVISIBLE);
        }

        buttonMessages.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent((Context) activity, MessagesActivity.class);
                startActivity(i);
            }
        });

        LinearLayout buttonProfile = (LinearLayout) findViewById(R.id.button_bottom_nav_profile);
        setupIconAndLabel(buttonProfile, res.getDrawable(R.drawable.bottom_nav_profile_icon),
                getString(R.string.profile));
        buttonProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent((Context) activity, ProfileActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Missing child views or null values are skipped, so a button layout without an icon or label
     * view is left as it is.
     */
    private void setupIconAndLabel(LinearLayout buttonLayout, Drawable icon, String label) {
        ImageView iconView = (ImageView) buttonLayout.findViewById(R.id.bottom_nav_button_icon);
        TextView labelView = (TextView) buttonLayout.findViewById(R.id.bottom_nav_button_label);

        if (iconView != null && icon != null) {
            iconView.setImageDrawable(icon);
        }

        if (labelView != null && label != null) {
            labelView.setText(label);
        }

    }

    /**
     * Follows the same rule as onCreate: a positive count is shown as text and zero or less hides
     * the badge; it also needs the footer layout to be present.
     */
    public void setBadgeCount(int aCount) {
        LinearLayout buttonMessages = (LinearLayout) findViewById(R.id.button_bottom_nav_messages);
        TextView badge = (TextView) buttonMessages.findViewById(R.id.bottom_nav_button_icon_badge);

        if (aCount > 0) {
            badge.setText(Integer.toString(aCount));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.INVISIBLE);
        }

    }

}
