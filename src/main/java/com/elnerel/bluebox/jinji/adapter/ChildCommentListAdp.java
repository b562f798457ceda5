/*
 * Adapter that renders a list of CommentDetails as comment rows with the like area hidden, filling
 * in name, comment text and a round avatar loaded by Universal Image Loader. The caller's list is
 * stored by reference, so updata and upDataList append to that same list and trigger a redraw, and
 * getView reads it by position.
 */
package com.elnerel.bluebox.jinji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.CommentDetails;
import com.elnerel.bluebox.common.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ChildCommentListAdp extends BaseAdapter {
	ArrayList<CommentDetails> commentlist;
	Context context;
	/**
	 * Shared by every row: decodes in RGB_565 to use less memory than ARGB_8888, clears the view
	 * before loading, and caches in memory and on disk.
	 */
	DisplayImageOptions options;
	
	public ChildCommentListAdp(ArrayList<CommentDetails> commentlist, Context context) {
		super();
		this.commentlist = commentlist;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// A fresh row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's defaults.
		convertView = inflater.inflate(R.layout.comment_item, null);
		
		CircleImageView userImage = (CircleImageView) convertView.findViewById(R.id.userImage);
		TextView userName = (TextView) convertView.findViewById(R.id.userName);
		TextView commentDetails = (TextView) convertView.findViewById(R.id.commentDetails);
		LinearLayout zhanLinerLayout = (LinearLayout) convertView.findViewById(R.id.zhanLinerLayout);
		// The like area of the shared comment_item layout is removed for these rows.
		zhanLinerLayout.setVisibility(View.GONE);
		
		CommentDetails item = commentlist.get(position);
		// Rows whose CrmUser is null keep the layout defaults: no name, no text and no avatar
		// request.
		if (item.getCrmUser() != null) {
			userName.setText(item.getCrmUser().getName());
			commentDetails.setText(item.getComment());
			String imgUrl = "";
			if (item.getCrmUser().getAvatar() != null) {
				imgUrl = item.getCrmUser().getAvatar().getAbsoluteMediaUrl();
				// Every "dev" in the avatar URL becomes "prd"; with no avatar, the empty URL is
				// still passed to the loader.
				imgUrl = imgUrl.replace("dev", "prd");
			}
			ImageLoader.getInstance().displayImage(imgUrl, userImage,options);
		}
		return convertView;
	}
	/**
	 * Appends one comment to the stored list and redraws; upDataList does the same for a batch.
	 */
	public void updata(CommentDetails item) {
		commentlist.add(item);
		notifyDataSetChanged();
	}
	public void upDataList(ArrayList<CommentDetails> list) {
		commentlist.addAll(list);
		notifyDataSetChanged();
	}
}
