/*
 * Single callback that hands over a video URL so playback can start.
 */
package com.elnerel.bluebox.common.listener;

/**
 * 播放视频监听器
 */
public interface VideoPlayListener {
    public void videoPlay(String url);
}
