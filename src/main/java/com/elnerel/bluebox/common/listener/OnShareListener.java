package com.elnerel.bluebox.common.listener;

/**
 * 微信、微博分享接口类
 */
public interface OnShareListener {

    /** 微信分享方式--朋友圈  */
    public void onWeChatTimeLine();

    /** 微信分享方式--好友  */
    public void onWeChatFriend();

    /** 微博分享方式  */
    public void onSinaWeiBo();

    /** 微博分享布局的消失  */
    public void onDismiss();

    /** 微信、微博分享界面  */
    public void onShareShow();
}
