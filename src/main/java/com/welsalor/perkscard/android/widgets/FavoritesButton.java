/*
 * A compound favourites toggle made of a label and a star icon, built in code. Every constructor
 * funnels into init, which inflates both children, lays the icon out to the left of the label and
 * loads both label strings and both icons. It then applies the starting state. setState swaps the
 * label text and icon between "add" and "remove" forms. Constructors without a state argument
 * start in ADD.
 */
package com.welsalor.perkscard.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalor.perkscard.R;

public class FavoritesButton extends RelativeLayout {
	private String addLabel;
	private String removeLabel;
	private Drawable addIcon;
	private Drawable removeIcon;
	
	/**
	 * State values for setState and the state constructors; any other value is treated as ADD.
	 */
	public static final int REMOVE = -1;
	public static final int ADD = 1;

	private TextView label;
	private ImageView icon;

	private void init(Context context, int state){
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated without attaching so it can be given an id first and then added explicitly.
		label = (TextView) inflater.inflate(R.layout.favorites_button_label, this, false);
		// Fixed ids let the icon's LEFT_OF rule refer to the label within this layout.
		label.setId(1);
		addView(label);

		icon = (ImageView) inflater.inflate(R.layout.favorites_button_icon, this, false);
		icon.setId(2);

		// Inflating with this as parent but not attached gives RelativeLayout params, so the cast
		// and addRule work.
		LayoutParams lp = (LayoutParams) icon.getLayoutParams();
		lp.addRule(RelativeLayout.LEFT_OF, label.getId());

		addView(icon, lp);

		addLabel = context.getString(R.string.add_to_favorites);
		removeLabel = context.getString(R.string.remove_from_favorites);

		addIcon = context.getResources().getDrawable(R.drawable.icon_star_yellow);
		removeIcon = context.getResources().getDrawable(R.drawable.icon_star_gray);

		// Strings and drawables must be loaded before this call, or setState would apply null text
		// and images.
		setState(state);
	}

	public FavoritesButton(Context context) {
		super(context);
		init(context, FavoritesButton.ADD);
	}

	public FavoritesButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, FavoritesButton.ADD);
	}

	public FavoritesButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, FavoritesButton.ADD);
	}

	public FavoritesButton(Context context, int state) {
		super(context);
		init(context, state);
	}
	
	public FavoritesButton(Context context, AttributeSet attrs, int defStyle, int state) {
		super(context, attrs, defStyle);
		init(context, state);
	}

	public void setState(int state) {
		// REMOVE shows the gray star with the remove text; ADD and any unknown value show the
		// yellow star with the add text.
		switch(state){
		case REMOVE:
			if(label != null){
				label.setText(removeLabel);
			}
			if(icon != null){
				icon.setImageDrawable(removeIcon);
			}
			break;
		case ADD:
		default:
			if(label != null){
				label.setText(addLabel);
			}
			if(icon != null){
				icon.setImageDrawable(addIcon);
			}
			break;
		}
	}
}
