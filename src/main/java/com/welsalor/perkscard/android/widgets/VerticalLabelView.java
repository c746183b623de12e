package com.welsalor.perkscard.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.welsalor.perkscard.R;

/**
 * Draws one line of text rotated to read bottom to top. An optional icon is drawn in the same
 * rotated frame.
 */
public class VerticalLabelView extends View {
	/**
	 * The text to draw
	 */
	private String mText;
	/**
	 * The paint used to draw the text
	 */
	private TextPaint mTextPaint;
	/**
	 * The ascent of the text paint
	 */
	private int mAscent;

    static final int DEFAULT_TEXT_SIZE = 15;

	private Rect text_bounds = new Rect();

	public VerticalLabelView(Context context) {
		super(context);
		initLabelView();
	}

    private int defaultColor;
    private int activeColor;
    private int defaultIcon;
    private int activeIcon;
    private Drawable drawable;

	public VerticalLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabelView();

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VerticalLabelView);

        // Indexes 0 to 6 are read as text, default color, active color, text size, bold, default
        // icon and active icon.
        CharSequence s = a.getString(0);
        if (s != null) {
            setText(s.toString());
        }

        defaultColor = a.getColor(1,
                Color.BLACK);

        // Active color and active icon fall back to the default values when not set.
        activeColor = a.getColor(2,
                defaultColor);

        if (isSelected() || isPressed()) {
            setTextColor(activeColor);
        } else {
            setTextColor(defaultColor);
        }

        int textSize = a
                .getDimensionPixelOffset(3, 0);
        // Applied only when positive. Otherwise DEFAULT_TEXT_SIZE (15px) from initLabelView stays.
        if (textSize > 0) {
            setTextSize(textSize);
        }

        boolean textBold = a.getBoolean(
                4, false);
        setTextBold(textBold);

        defaultIcon = a.getResourceId(5, 0);

        activeIcon = a.getResourceId(6,
                defaultIcon);

        if (defaultIcon != 0) {
            drawable = getResources().getDrawable(defaultIcon);
        }
        a.recycle();
	}

	/**
	 * Initialize this widget.
	 */
	private final void initLabelView() {
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(DEFAULT_TEXT_SIZE);
		mTextPaint.setColor(0xFF000000);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		setPadding(3,3,3,3);
	}

	/**
	 * Sets the text to display in this label
	 * @param text The text to display. This will be drawn as one line.
	 */
	public void setText(String text) {
		mText = text;
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the text size for this label
	 * @param size Font size
	 */
	public void setTextSize(int size) {
		mTextPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the text color for this label
	 * @param color ARGB value for the text
	 */
	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	/**
	 * Sets whether this label should be bold
	 * @param textBold Whether this label should be bold
	 */
	public void setTextBold(boolean textBold) {
		mTextPaint.setFakeBoldText(textBold);
		invalidate();
	}
	/**
	 * @see android.view.View#measure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int draw_Width = 0;
		int draw_Height = 0;
		if (drawable != null) {
			draw_Width = drawable.getIntrinsicWidth() + 5;

			draw_Height = drawable.getIntrinsicHeight();
		}

		// Text must be set before the first measure. onDraw reuses the bounds computed here.
		mTextPaint.getTextBounds(mText, 0, mText.length(), text_bounds);

		// Width and height are swapped because the text is rotated. Width comes from the text
		// height; height comes from the text width plus the icon width and a 5px gap.
		setMeasuredDimension(measureWidth(widthMeasureSpec, draw_Height),
							 measureHeight(heightMeasureSpec, draw_Width));
	}

	/**
	 * Helper method to determine the width of the view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec, int draw_Height) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// For example, text 20px tall with 3px padding on each side gives 26, raised to the
			// icon height if that is larger.
			result = text_bounds.height() + getPaddingLeft() + getPaddingRight();
			result = Math.max(result, draw_Height);
		}

		return result;
	}

	/**
	 * Helper method to determine the height of the view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec, int draw_Width) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Ascent is negative. It is stored here for onDraw, so drawing relies on measure having
		// run first.
		mAscent = (int) mTextPaint.ascent();
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// For example, text 100px wide, padding 3 + 3 and a 24px icon (29 with the gap) give
			// 100 + 6 + 29 + 5 = 140.
			result = text_bounds.width() + getPaddingTop() + getPaddingBottom() + draw_Width + 5;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = 0;
		int height = 0;
		if (drawable != null) {
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}

		// Move the origin and rotate so the text is drawn bottom to top
		float text_horizontally_centered_origin_x = getPaddingLeft() + text_bounds.width()/2f;
		float text_horizontally_centered_origin_y = getPaddingTop() - mAscent - 3;

		// The x and y origins are passed crosswise because the axes swap under the -90° rotation.
		canvas.translate(text_horizontally_centered_origin_y, text_horizontally_centered_origin_x);
		canvas.rotate(-90f);

		canvas.drawText(mText, 0f, 0f, mTextPaint);

		// Icon position in the rotated frame, kept 5px away from the text.
		int drawable_x = (int)text_horizontally_centered_origin_x * -1 - width - 5;
		int drawable_y = (int)text_horizontally_centered_origin_y * -1 + 5;

		if (drawable != null) {
			drawable.setBounds(drawable_x, drawable_y, drawable_x + width, drawable_y + height);
			drawable.draw(canvas);
		}

	}

    /**
     * Swaps the icon only if one was configured, but always changes the color. Only a redraw is
     * requested, not a new layout.
     */
    public void setActive() {
        if (activeIcon != 0) {
            drawable = getResources().getDrawable(activeIcon);
        }
        setTextColor(activeColor);
    }

    public void setInactive() {
        if (defaultIcon != 0) {
            drawable = getResources().getDrawable(defaultIcon);
        }
        setTextColor(defaultColor);
    }
}
