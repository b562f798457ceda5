/*
 * Adapter for top-level comment rows with a tappable like area, showing name, text, like count and
 * avatar. When a logged-in user taps the like area, the row's position goes into currentZhan and
 * its current state into islike. The hosting JinJiDetailAty then builds a request for the opposite
 * state, which is added to the shared Volley queue. upZhan later flips that same row locally from
 * those two fields, so it must follow a tap.
 */
package com.elnerel.bluebox.jinji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.CommentDetails;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.CircleImageView;
import com.elnerel.bluebox.jinji.ui.JinJiDetailAty;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CommentListAdp extends BaseAdapter {
	ArrayList<CommentDetails> commentlist;
	Context context;
	/**
	 * Like state of the row last tapped, read by upZhan to decide which way the count moves.
	 */
	boolean islike = false;
	RequestQueue queue;
	/**
	 * Position of the row last tapped; it stays -1 until the first tap, and upZhan indexes the
	 * list with it.
	 */
	int currentZhan = -1;
	DisplayImageOptions options;
	public CommentListAdp(ArrayList<CommentDetails> commentlist,
			Context context, RequestQueue requestQueue) {
		super();
		this.commentlist = commentlist;
		this.context = context;
		this.queue = requestQueue;
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}

	@Override
	public int getCount() {
		return commentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return commentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		convertView = inflater.inflate(R.layout.comment_item, null);
		
		CircleImageView userImage = (CircleImageView) convertView.findViewById(R.id.userImage);
		TextView userName = (TextView) convertView.findViewById(R.id.userName);
		TextView commentDetails = (TextView) convertView.findViewById(R.id.commentDetails);
		TextView zhanCount = (TextView) convertView.findViewById(R.id.zhanCount);
		LinearLayout zhanLinearLayout = (LinearLayout) convertView.findViewById(R.id.zhanLinerLayout);
		ImageView zhanImage = (ImageView) convertView.findViewById(R.id.zhanImage);
		CommentDetails item = commentlist.get(position);
		// Only the exact string "1" marks the row as liked; null, empty or any other value shows
		// the unliked state.
		if (!TextUtils.isEmpty(item.getIsCurrentUserLike())) {
			zhanImage.setSelected(item.getIsCurrentUserLike().equals("1") ? true
					: false);
		} else {
			zhanImage.setSelected(false);
		}
		zhanLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login token is read from the local user database on each tap; an empty token
				// only shows a short login toast and sends nothing.
				UserInfoDao dao = new UserInfoDao(context);
				dao.open();
				UserInfo userInfo = dao.getUserInfo();
				dao.close();
				String token = userInfo.getToken();
				boolean tokenIsEmpty = TextUtils.isEmpty(token);
				if (tokenIsEmpty) {
					ToastUtil.showShort(context, "请先登录才能点赞哦...");
				} else {
					currentZhan = position;
					String isCurrentUserLike = commentlist.get(
							currentZhan).getIsCurrentUserLike();
					islike = "1".equals(isCurrentUserLike) ? true
							: false;
					// The context must be a JinJiDetailAty, otherwise this cast throws
					// ClassCastException.
					JinJiDetailAty jinJiDetailAty = (JinJiDetailAty) context;
					StringRequest zhan = jinJiDetailAty.zhan(!islike,
							commentlist.get(currentZhan)
									.getId());
					queue.add(zhan);
				}
			}
		});
		if (item.getCrmUser() != null) {
			userName.setText(item.getCrmUser().getName());
			commentDetails.setText(item.getComment());
			zhanCount.setText(item.getLikeCount());
			String image = "";
			if (item.getCrmUser().getAvatar() != null) {
				image = item.getCrmUser().getAvatar().getAbsoluteMediaUrl();
				image = image.replace("dev", "prd");
			}
			ImageLoader.getInstance().displayImage(image, userImage,options);
		}
		return convertView;
	}
	public void updata(CommentDetails item) {
		commentlist.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Toggles the like flag of the row at currentZhan and moves its count by one in the matching
	 * direction: liked with count "3" becomes unliked with "2", and unliked "3" becomes liked "4".
	 * likeCount must parse as an int, otherwise NumberFormatException is thrown.
	 */
	public void upZhan() {
		CommentDetails item = commentlist.get(currentZhan);
		boolean oldLikeState = islike;
		if (islike) {
			item.setIsCurrentUserLike("0");
		} else {
			item.setIsCurrentUserLike("1");
		}
		int like = 0;
		if (islike) {
			like = Integer.parseInt(item.getLikeCount()) - 1;
		} else {
			like = Integer.parseInt(item.getLikeCount()) + 1;
		}
		item.setLikeCount(like + "");
		// Removing and reinserting at the same index keeps the row in place before the redraw.
		commentlist.remove(currentZhan);
		boolean newLikeState = item.getIsCurrentUserLike()
				.equals("1") ? true : false;
		commentlist.add(currentZhan, item);
		notifyDataSetChanged();
	}

	public void upDataList(ArrayList<CommentDetails> list) {
		commentlist.addAll(list);
		notifyDataSetChanged();
	}
}
