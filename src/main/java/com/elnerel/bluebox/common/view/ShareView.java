/*
 * Shows a full-screen share popup with three share targets and a cancel button, and reports every
 * event to one OnShareListener. Tapping a target forwards the choice but leaves the popup open.
 * Cancel, hidePop, or any other dismissal closes it and triggers the listener's onDismiss. Both
 * show methods call onShareShow after displaying the popup. If no listener is set, events are
 * ignored.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.listener.OnShareListener;

/**
 * The popup holds this view, so the layout inflated in init fills the popup.
 */
public class ShareView extends RelativeLayout implements View.OnClickListener {

    View shareWXFriendLayout, shareWXTimeLineLayout, shareSinaWeiBoLayout;
    TextView shareCancel;
    OnShareListener listener;
    PopupWindow popupWindow;

    public ShareView(Context context) {
        super(context);
        init(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * Can be set before or after showing, because every callback reads the field at the time of
     * the event.
     */
    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_layout, this);
        shareWXFriendLayout = view.findViewById(R.id.shareWXFriendLayout);
        shareWXTimeLineLayout = view.findViewById(R.id.shareWXTimeLineLayout);
        shareSinaWeiBoLayout = view.findViewById(R.id.shareSinaWeiBoLayout);
        shareCancel = (TextView) view.findViewById(R.id.shareCancel);


        // MATCH_PARENT in both directions makes the popup cover the whole window. Being focusable,
        // it also receives back presses, which dismiss it.
        popupWindow = new PopupWindow(this, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.PopAnim);
        popupWindow.setOutsideTouchable(false);

// 设置pop得到焦点
        popupWindow.setFocusable(true);


        setListener();
    }

    void setListener() {
        shareWXFriendLayout.setOnClickListener(this);
        shareWXTimeLineLayout.setOnClickListener(this);
        shareSinaWeiBoLayout.setOnClickListener(this);
        shareCancel.setOnClickListener(this);
        // Any dismissal, whether from cancel, hidePop, or a back press, reaches listener.onDismiss
        // here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The three share taps only notify the listener. Closing the popup afterwards is left to
        // the caller, for example via hidePop.
        switch (v.getId()) {
            case R.id.shareWXFriendLayout:
                if (listener != null)
                    listener.onWeChatFriend();
                break;
            case R.id.shareWXTimeLineLayout:
                if (listener != null)
                    listener.onWeChatTimeLine();
                break;
            case R.id.shareSinaWeiBoLayout:
                if (listener != null)
                    listener.onSinaWeiBo();
                break;
            case R.id.shareCancel:
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Anchors the popup at the bottom of the parent's window with no offset, then notifies the
     * listener.
     */
    public void showAtLocation(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        if (listener != null)
            listener.onShareShow();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        if (listener != null)
            listener.onShareShow();
    }

    /**
     * Dismisses the popup, which triggers the dismiss listener registered in setListener.
     */
    public void hidePop() {
        popupWindow.dismiss();
    }

}
