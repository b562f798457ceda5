/*
 * Settings-style screen that shows the current version name passed in by the caller and lists
 * three fixed menu labels. The header layout acts as a back button, finishing with a slide-out
 * animation. getNewVersion streams an HTTP response body in 1024-byte chunks and appends it to a
 * file on external storage.
 */
package com.elnerel.bluebox.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.bluebox.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionAty extends Activity implements android.view.View.OnClickListener {
	private TextView nowVersion, commonBackname;
	private View backLayout;
	private ListView listView;
	/**
	 * Filled from the "name" and "code" extras; both stay null when the intent carries no extras.
	 */
	private String versionName, versionCode;

	/**
	 * The adapter's item count and labels come straight from this array, so adding an entry adds a
	 * row.
	 */
	final String[] strings = { "功能介绍", "帮助与反馈", "版本更新" };
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_version_aty);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			versionName = bundle.getString("name");
			versionCode = bundle.getString("code");
		}
		// findView must run first, because setLisener and init use the views it looks up.
		findView();
		setLisener();
		init();
	}

	void findView() {
		nowVersion = (TextView) findViewById(R.id.nowVersion);
		backLayout = findViewById(R.id.headlayout);
		commonBackname = (TextView) findViewById(R.id.commonBackName);
		listView = (ListView) findViewById(R.id.listView);
	}

	void setLisener() {
		backLayout.setOnClickListener(this);
	}

	void init() {
		// Sets the header's back label to the "setting" string.
		commonBackname.setText(getResources().getString(R.string.setting));
		nowVersion.setText("锦尚志：" + versionName);
		listView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return strings.length;
			}

			@Override
			public Object getItem(int position) {
				return strings[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list provides one; otherwise it inflates a new
				// row without attaching it to a parent.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.versionaty_listadp, null);
				}
				// The label view is looked up again on every call because no view holder is kept.
				TextView textView = (TextView) convertView.findViewById(R.id.text);
				textView.setText(strings[position]);
				return convertView;
			}
		});
	}

	/**
	 * Content length is read but not used to bound the copy; the loop runs until the stream
	 * reports end of data.
	 */
	void getNewVersion() {
		try {
			URL url = new URL("");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream Fos;
			File file;
			byte[] data = new byte[1024];
			int len = 0;
			// Bytes are written only when external storage is mounted; otherwise the opened
			// connection is left unread.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				file = new File(Environment.getExternalStorageDirectory() + "/download");
				// Opened in append mode, so bytes from each call are added after whatever the file
				// already holds.
				Fos = new FileOutputStream(file, true);
				// read returns -1 at end of stream; writing only len bytes matters because the
				// last chunk is usually shorter than 1024.
				while ((len = is.read(data)) != -1) {
					Fos.write(data, 0, len);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header layout is registered, so every other id falls to default.
		switch (v.getId()) {
		case R.id.headlayout:
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
			break;

		default:
			break;
		}
	}

}
