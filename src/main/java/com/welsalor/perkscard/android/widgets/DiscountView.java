/*
 * Builds one discount card. It inflates the discount layout, highlights hot offers and renders the
 * description as clickable HTML. It also adds a WebView showing a share template from the assets,
 * filled with the vendor id, an alignment and the encoded description. Link loads inside that
 * WebView are intercepted and passed to an optional SocialButtonListener. The filled page is kept
 * so reloadLikeButton can show it again, and destroyWebViews tears the WebView down.
 */
package com.welsalor.perkscard.android.widgets;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.models.Discount;
import com.welsalor.perkscard.android.utils.ViewUtil;

import java.io.IOException;
import java.io.InputStream;

public class DiscountView extends RelativeLayout {

    private WebView likeButton;
    private LinearLayout socialButtons;
    private String data;

    /**
     * Template text shared by every instance, read from the assets once per process.
     */
    private static String share = null;


	public DiscountView(Context context, Discount discount, int vendorId) {
		super(context);

        // If reading fails, share stays null and the next construction tries the read again.
        if (share == null) {

            try {
                // load the share HTML template from the assets
                InputStream is = context.getAssets().open("share.html");

                StringBuilder shareBuilder = new StringBuilder();
                byte[] buffer = new byte[4096];
                int readBytes;
                while ((readBytes = is.read(buffer)) != -1) {
                    shareBuilder.append(new String(buffer, 0, readBytes));
                }
                is.close();
                share = shareBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		RelativeLayout wrapper = new RelativeLayout(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With wrapper as root the layout is attached to it and wrapper is returned, so lookups on
		// v search the inflated card.
		View v = inflater.inflate(R.layout.discount, wrapper);

		TextView nameView = (TextView)v.findViewById(R.id.discount_name);
		// Hot offers get an orange name and a 40 dp icon with 5 dp top and left margins; other
		// offers keep the layout's defaults.
		if (discount.isHotOffer()){
			nameView.setTextColor(getResources().getColor(R.color.orange));		
			ImageView discountIcon = (ImageView)v.findViewById(R.id.discount_icon);
			
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) discountIcon.getLayoutParams(); 
			params.height = ViewUtil.getPixelValue(context, 40);
			params.width = ViewUtil.getPixelValue(context, 40);
			params.topMargin = ViewUtil.getPixelValue(context, 5);
			params.leftMargin = ViewUtil.getPixelValue(context, 5);

			discountIcon.setLayoutParams(params);
			discountIcon.setImageDrawable(getResources().getDrawable(R.drawable.hot_offer_rect));
		}
		
		String name = discount.getName();
		if (name != null){
			nameView.setText(name);
		}

		TextView descriptionView = (TextView)v.findViewById(R.id.discount_description);
		String description = discount.getDescription();
		if (description != null){
            description = description.replaceAll("http", "com.welsalor.perkscard://http");
			descriptionView.setText(Html.fromHtml(description)); // has to be for clickable links.
			descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
        socialButtons = (LinearLayout) v.findViewById(R.id.social_buttons);

        likeButton = new WebView(context.getApplicationContext());

        // dp to pixels: at density 2.0, 40 dp gives 80 px, the WebView's height below.
        int textHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int textWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textHeight);

        socialButtons.addView(likeButton, llp);
        likeButton.setPadding(0, 0, 0, 0);
        likeButton.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the URL itself. Facebook and
                // Twitter URLs are always consumed, even with no listener set, and only other URLs
                // follow the default handling.
                boolean result = true;
                // If the hyperlink is for like or share
                if (url.contains("facebook.com")) {
                    if (mLikeButtonListener != null) {
                        mLikeButtonListener.likeButtonClicked(url);
                    }
                } else if (url.contains("twitter.com")) {
                    if (mLikeButtonListener != null) {
                        // The Twitter callback receives a vendor landing page URL built from
                        // vendorId, plus the discount name, not the URL that was clicked.
                        mLikeButtonListener.twitterButtonClicked("https://vendors.example/en/Members/Pages/FacebookVendorLanding.aspx?vendorid=" + vendorId, discount.getName());
                    }
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }

                return result;
            }
        });

        likeButton.getSettings().setJavaScriptEnabled(true);
        likeButton.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        likeButton.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        likeButton.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
        likeButton.setHorizontalScrollBarEnabled(false);
        likeButton.setVerticalScrollBarEnabled(false);
        likeButton.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        likeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming only move events keeps the page from being dragged or scrolled while
                // taps still reach it.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        String align = "left";
        // API level 14 and above places the buttons with "right"; older versions use "left".
        if (Build.VERSION.SDK_INT >= 14) {
            align = "right";
        }

        // template, vendorId, align, vendorId, description
        data = String.format(share,
                vendorId,
                align,
                vendorId,
                description != null ? TextUtils.htmlEncode(description) : null);

        // The filled page is kept in data so reloadLikeButton can load exactly the same content
        // again.
        likeButton.loadDataWithBaseURL("http://www.example.com", data, "text/html", "UTF-8", null);

		addView(wrapper);
	}

    /**
     * Optional; while it is null, social link clicks are swallowed with no callback.
     */
    private SocialButtonListener mLikeButtonListener;

    public void setLikeButtonListener(SocialButtonListener listener) {
        mLikeButtonListener = listener;
    }

    public interface SocialButtonListener {
        public void likeButtonClicked(String link);
        public void twitterButtonClicked(String link, String title);
    }

    public void reloadLikeButton() {
        if (likeButton != null) {
            likeButton.loadDataWithBaseURL("http://www.example.com", data, "text/html", "UTF-8", null);
        }
    }

    // Optional method to call on removing the View.
    public void destroyWebViews() {
        // The WebView is detached from its parent and its client cleared before destroy, so no
        // later load reaches the listener callbacks; the view is unusable afterwards.
        socialButtons.removeAllViews();


        likeButton.setWebViewClient(null);
        likeButton.destroy();
    }

}
