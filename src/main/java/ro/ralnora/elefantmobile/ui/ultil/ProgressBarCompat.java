/*
 * Forces the horizontal style in the two-argument constructor that layout inflation calls, and
 * tints the progress drawable with one flat colour for every state.
 */
package ro.ralnora.elefantmobile.ui.ultil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar whose bar takes the given accent colour.
 */
public class ProgressBarCompat extends ProgressBar {

	public ProgressBarCompat(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void setColorAccent(int color) {
		setProgressTintList(ColorStateList.valueOf(color));
	}
}
