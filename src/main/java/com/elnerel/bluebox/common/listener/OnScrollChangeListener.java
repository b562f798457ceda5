/*
 * Callback that receives the four int values l, t, oldl and oldt on each scroll change.
 */
package com.elnerel.bluebox.common.listener;

/**
 * 自定义的ListView实现自己的ScrollListener
 */
public interface OnScrollChangeListener {
    public void onScrollChanged(int l, int t, int oldl, int oldt);
}
