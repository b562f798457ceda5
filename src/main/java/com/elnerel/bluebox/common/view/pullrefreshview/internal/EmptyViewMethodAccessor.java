/*
 * Declares two setters that take an empty view, a public one and an internal variant.
 */
package com.elnerel.bluebox.common.view.pullrefreshview.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
