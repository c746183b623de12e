package com.welsalor.perkscard.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.welsalor.perkscard.R;

/**
 * Shows a web page inside the app: the EXTRA_URL extra, or the http URL carried by a
 * com.welsalor.perkscard:// link. It answers RESULT_OK, so a caller waiting for it can refresh.
 */
public class WebActivity extends BaseActivity {

	public static final String EXTRA_URL = "com.welsalor.perkscard.EXTRA_URL";
	private static final String APP_SCHEME_PREFIX = "com.welsalor.perkscard://";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		String url = getIntent().getStringExtra(EXTRA_URL);
		Uri data = getIntent().getData();
		if (url == null && data != null) {
			url = data.toString().substring(APP_SCHEME_PREFIX.length());
		}

		WebView webView = (WebView) findViewById(R.id.web_view);
		// Links followed on the page stay inside this screen.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		if (url != null) {
			webView.loadUrl(url);
		}

		Button buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setResult(RESULT_OK);
	}
}
