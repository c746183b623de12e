/*
 * Displays a vendor message card: it inflates the message layout into an inner wrapper, sets the
 * subject as plain text and renders a non-null body as HTML with tappable links.
 */
package com.welsalor.perkscard.android.widgets;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.models.VendorMessage;

public class MessageView extends RelativeLayout {
	public MessageView(Context context, VendorMessage message) {
		super(context);
		RelativeLayout wrapper = new RelativeLayout(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into wrapper attaches the layout to it, so v is wrapper and its lookups find
		// the subject and body views.
		View v = inflater.inflate(R.layout.message, wrapper);

		TextView subject = (TextView)v.findViewById(R.id.message_subject);
		subject.setText(message.getSubject());

		TextView bodyView = (TextView)v.findViewById(R.id.message_body);
		String body = message.getBody();
		// A null body leaves the body view as the layout defines it; the movement method makes
		// links inside the HTML respond to taps.
		if (body != null){
			bodyView.setText(Html.fromHtml(message.getBody()));
			bodyView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		addView(wrapper);
	}
}
