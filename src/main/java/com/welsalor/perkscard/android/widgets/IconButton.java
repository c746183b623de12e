/*
 * Wraps an inflated button layout holding a label and an icon, without being a View itself. The
 * constructor sets the background from a drawable resource id, such as GRAY or GREEN, then the
 * text and icon. Callers place getView() in their hierarchy and attach clicks through
 * setOnClickListener.
 */
package com.welsalor.perkscard.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalor.perkscard.R;

public class IconButton {

	/**
	 * Drawable resource ids meant for the constructor's backgroundDrawable argument.
	 */
	public static final int GRAY = R.drawable.button_gray_with_border;
	public static final int GREEN = R.drawable.button_green;
	
	private RelativeLayout mLayout;
	private TextView mLabel;
	private ImageView mIcon;

	public IconButton(Context context, ViewGroup rootView, int backgroundDrawable, String labelText, Drawable icon){
		// rootView supplies layout params only; the layout is not attached, so the caller must add
		// getView() itself.
		mLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.button, rootView, false);

		mLabel = (TextView) mLayout.findViewById(R.id.button_label);
		mIcon = (ImageView) mLayout.findViewById(R.id.button_icon);

		setBackgroundDrawable(context, backgroundDrawable);
		setLabel(labelText);
		setIcon(icon);
	}

	private void setBackgroundDrawable(Context context, int drawableResource){
		// Resolves the resource id to a Drawable for the whole button.
		mLayout.setBackgroundDrawable(context.getResources().getDrawable(drawableResource));
	}

	public void setLabel(String label){
		mLabel.setText(label);
	}

	public void setIcon(Drawable drawable){
		mIcon.setImageDrawable(drawable);
	}
	
	public View getView(){
		return mLayout;
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener){
		mLayout.setOnClickListener(onClickListener);
	}

}
