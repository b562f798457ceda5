/*
 * Single callback through which an index strip reports the letter being touched.
 */
package com.elnerel.bluebox.common.listener;

/**
 * 城市选择右侧侧拉索引
 */
public interface OnLetterTouchListener {

    public void onLetterTouching(String letter);  //右侧侧拉传递的字母
}
