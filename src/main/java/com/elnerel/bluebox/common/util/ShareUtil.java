/*
 * Shows a ShareView and wires its three targets to the WeChat and Weibo helpers, all with the same
 * ShareObj. Each choice shares first and then hides the popup.
 */
package com.elnerel.bluebox.common.util;

import android.app.Activity;
import android.view.View;

import com.elnerel.bluebox.common.bean.ShareObj;
import com.elnerel.bluebox.common.listener.OnShareListener;
import com.elnerel.bluebox.common.sina.share.util.SinaShareUtil;
import com.elnerel.bluebox.common.view.ShareView;
import com.elnerel.bluebox.common.wechat.share.WeChatShare;

/**
 * 分享弹窗：选中的微信好友、朋友圈或微博拿到分享内容
 */
public class ShareUtil {

	public static ShareView show(final Activity activity, final ShareObj shareObj, View parent) {
		final ShareView shareView = new ShareView(activity);
		shareView.setOnShareListener(new OnShareListener() {
			@Override
			public void onWeChatTimeLine() {
				new WeChatShare(activity).shareTimeLine(shareObj);
				shareView.hidePop();
			}

			@Override
			public void onWeChatFriend() {
				new WeChatShare(activity).shareFriend(shareObj);
				shareView.hidePop();
			}

			@Override
			public void onSinaWeiBo() {
				new SinaShareUtil(activity).getWebpageObj(shareObj);
				shareView.hidePop();
			}

			// Dismiss and show events need no action here.
			@Override
			public void onDismiss() {
			}

			@Override
			public void onShareShow() {
			}
		});
		shareView.showAtLocation(parent);
		return shareView;
	}
}
