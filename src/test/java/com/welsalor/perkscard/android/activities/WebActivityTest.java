/*
 * Checks WebActivity under Robolectric in three ways. First, started with a URL extra, it loads
 * that URL and sets RESULT_OK. Second, a link in a discount description is rewritten by
 * DiscountView to an app-scheme URI, which the package manager resolves back to WebActivity, and
 * the web address inside it is then loaded. Third, the share WebView in DiscountView hands
 * intercepted URLs to its like-button listener, either as a for-result start of WebActivity or as
 * a plain start with a rebuilt URL extra.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.models.Discount;
import com.welsalor.perkscard.android.widgets.DiscountView;

import org.junit.Test;

public class WebActivityTest extends AppTestCase {

    /**
     * Reads the URL most recently passed to loadUrl on the activity's web_view, through its
     * Robolectric shadow.
     */
    private static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheExtraUrlAndAnswersOk() {
        Intent intent = new Intent(app(), WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, "http://pageturner.example/");
        WebActivity web = start(WebActivity.class, intent);
        assertEquals("http://pageturner.example/", loaded(web));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void descriptionLinkIsRoutedToWebActivity() {
        Discount discount = new com.google.gson.Gson().fromJson(
                "{\"Name\":\"Deal\",\"Description\":\"See <a href=\\\"http://deal.example/x\\\">this</a>\",\"DiscountType\":\"Standard\"}", Discount.class);
        // Starting WebActivity with a null intent only supplies a live Context for the view; 101
        // reappears as vendorid=101 in the share markup checked in the last test.
        DiscountView view = new DiscountView(start(WebActivity.class, null), discount, 101);
        Spanned description = (Spanned) ((TextView) view.findViewById(R.id.discount_description)).getText();
        // Takes the first URLSpan; the expected value is the original http link prefixed with the
        // package name as a scheme.
        String link = description.getSpans(0, description.length(), URLSpan.class)[0].getURL();
        assertEquals("com.welsalor.perkscard://http://deal.example/x", link);

        Intent follow = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving the ACTION_VIEW intent through the package manager shows that WebActivity is
        // registered for that scheme.
        ResolveInfo target = app().getPackageManager().resolveActivity(follow, 0);
        assertEquals(WebActivity.class.getName(), target.activityInfo.name);
        follow.setClassName(app(), target.activityInfo.name);
        // WebActivity is expected to drop the scheme prefix and load the plain http address.
        assertEquals("http://deal.example/x", loaded(start(WebActivity.class, follow)));
    }

    @Test
    public void shareLinksOpenLikeForResultAndTweetWithTheDiscountName() {
        StoreActivity store = org.robolectric.Robolectric.buildActivity(StoreActivity.class).get();
        Discount discount = new com.google.gson.Gson().fromJson("{\"Name\":\"Free dessert\",\"DiscountType\":\"Standard\"}", Discount.class);
        DiscountView view = new DiscountView(start(WebActivity.class, null), discount, 101);
        view.setLikeButtonListener(store);
        // The share widget is the first child of social_buttons; its HTML goes in through
        // loadDataWithBaseURL, so the vendor id is looked for in that data and not in a loaded
        // URL.
        WebView share = (WebView) ((LinearLayout) view.findViewById(R.id.social_buttons)).getChildAt(0);
        assertTrue(shadowOf(share).getLastLoadDataWithBaseURL().data.contains("vendorid=101"));

        // Calling the WebViewClient directly imitates a tap inside the share page; a sharer URL
        // must reach the listener as startActivityForResult of WebActivity.
        shadowOf(share).getWebViewClient().shouldOverrideUrlLoading(share, "https://www.facebook.com/sharer/sharer.php?u=x");
        assertEquals(WebActivity.class.getName(), shadowOf(store).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A tweet-intent URL is started without a result and with its query rebuilt: url is the
        // vendor landing page for id 101, and text is the discount name with its space encoded as
        // %20.
        shadowOf(share).getWebViewClient().shouldOverrideUrlLoading(share, "https://twitter.com/intent/tweet");
        assertEquals("https://twitter.com/intent/tweet?url=https://vendors.example/en/Members/Pages/FacebookVendorLanding.aspx?vendorid=101&text=Free%20dessert",
                shadowOf(store).getNextStartedActivity().getStringExtra(WebActivity.EXTRA_URL));
    }
}
