/*
 * Declares the setters a loading layout implements: its last-updated, pull, release and refreshing
 * labels, its loading drawable and the typeface for its text.
 */
package com.elnerel.bluebox.common.view.pullrefreshview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	public void setTextTypeface(Typeface tf);
}
