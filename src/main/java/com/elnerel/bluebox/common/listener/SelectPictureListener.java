package com.elnerel.bluebox.common.listener;

/**
 * 图片的选择监听器
 */
public interface SelectPictureListener {

    /** 摄像头  */
    public void onCamera();

    /** 图库  */
    public void onLocal();

    /** 取消  */
    public void onCancel();
}
