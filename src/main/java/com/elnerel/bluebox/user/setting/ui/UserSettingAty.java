/*
 * Runs the user settings screen: a three-entry option list (avatar, nickname, receiver addresses)
 * and a logout button. The access token is read once from the local user table in onCreate and is
 * later sent with the avatar upload. Changing the avatar is a chain of activity results: a popup
 * offers camera or gallery, either result goes to the system crop screen, and the cropped bitmap
 * is written to one fixed avatar file. A worker thread uploads that file and posts a result code
 * to the Handler, which shows a toast on the UI thread. A loading dialog is shown when camera or
 * gallery starts and cancelled in onActivityResult and again in the Handler.
 */
package com.elnerel.bluebox.user.setting.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.OptionLayoutAdp;
import com.elnerel.bluebox.common.bean.OptionLayout;
import com.elnerel.bluebox.common.listener.SelectPictureListener;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.FileUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.SDUtil;
import com.elnerel.bluebox.common.util.SelectPictureUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.util.UploadFile;
import com.elnerel.bluebox.login.json.LoginJsonAnaly;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;
import com.elnerel.bluebox.user.address.ui.AddressMgrAty;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class UserSettingAty extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	View commonBackLayout;
	TextView commonBackName, commonTitle;
	Context context;
	ListView userSettingList;
	Button userSettingExit;

	// ListView adapter
	int[] resData = { R.mipmap.change_avatar, R.mipmap.change_nickname,
			R.mipmap.my_address};
	/**
	 * Parallel to resData: loadData pairs them by index up to resData.length, so both arrays need
	 * the same length. Their order also fixes the positions that onItemClick switches on.
	 */
	int[] textData = { R.string.change_avatar, R.string.modify_nickname,
			R.string.my_receiver_address};
	OptionLayoutAdp adapter;
	ArrayList<OptionLayout> dataSource;

	// PopupWindow
	PopupWindow popupWindow;
	/**
	 * Created at the end of onCreate; camera(), local(), onActivityResult and the Handler all use
	 * it.
	 */
	DialogUtil dialogUtil;
	UserInfoDao userInfoDao;
	// Security
	String token;
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell the camera,
	 * gallery and crop results apart.
	 */
	final int CAMERA = 1;
	final int LOCAL = 2;
	final int CROP = 3;
	/**
	 * Together with AVATAR_NAME this names one file that is reused: the camera writes to it, the
	 * cropped bitmap overwrites it, and the upload thread reads it.
	 */
	final String AVATAR_PATH = SDUtil.getAvatarDirPath();
	final String AVATAR_NAME = "avatar.jpeg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the DAO and adapter are built, since both take this context.
		this.context = this;
		setContentView(R.layout.activity_user_setting);

		// GA
		GAUtil.addToGA(this, R.string.user_setting_activity);

		// Security
		userInfoDao = new UserInfoDao(this.context);
		userInfoDao.open();
		// Read only here, so a token changed while this screen is open is not seen until the
		// activity is created again.
		this.token = userInfoDao.getUserInfo().getToken();
		userInfoDao.close();

		findViews();
		setListener();
		// Set Data
		this.commonBackName.setText(R.string.user);
		this.commonTitle.setText(R.string.user_setting);
		// Needs findViews() to have run first, because it sets the adapter on userSettingList.
		this.loadData();
		this.dialogUtil = new DialogUtil(this.context);
	}

	void findViews() {
		// common back views
		this.commonBackLayout = this.findViewById(R.id.commonBackLayout);
		this.commonBackName = (TextView) this.findViewById(R.id.commonBackName);
		this.commonTitle = (TextView) this.findViewById(R.id.commonTitle);
		// load views
		this.userSettingList = (ListView) this
				.findViewById(R.id.userSettingList);
		this.userSettingExit = (Button) this.findViewById(R.id.userSettingExit);
	}

	void setListener() {
		// common back listener
		this.commonBackLayout.setOnClickListener(this);

		// Event Listener
		this.userSettingExit.setOnClickListener(this);

		// ListView Listener
		this.userSettingList.setOnItemClickListener(this);
	}

	// Set Data
	void loadData() {
		this.dataSource = new ArrayList<OptionLayout>();
		for (int index = 0; index < this.resData.length; index++) {
			OptionLayout bean = new OptionLayout();
			bean.setImgResId(this.resData[index]);
			bean.setTextResId(this.textData[index]);
			this.dataSource.add(bean);
		}
		this.adapter = new OptionLayoutAdp(this.context, this.dataSource, false);
		this.userSettingList.setAdapter(adapter);
	}

	// Views Listener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			back();
			break;
		// Logout
		case R.id.userSettingExit:
			// Logout deletes every stored user row and resets the saved cart count to 0, then
			// closes the screen with RESULT_OK.
			this.userInfoDao.open();
			this.userInfoDao.clearUserInfo();
			this.userInfoDao.close();
			new ShopCartShowUtil(this.context).saveNumber(0);
			this.back();
			break;
		}
	}

	// Select picture dialog
	void showPicSelect() {
		// The returned popup is kept in a field so the cancel callback, camera() and local() can
		// dismiss it. It is anchored to the settingLayout view.
		this.popupWindow = SelectPictureUtil.showPicSelect(this,
				new SelectPictureListener() {

					@Override
					public void onCamera() {
						camera();// Camera
					}

					@Override
					public void onLocal() {
						local();// Gallery
					}

					@Override
					public void onCancel() {
						popupWindow.dismiss();// cancel
					}
				}, this.findViewById(R.id.settingLayout));
	}

	// Get image from Camera
	void camera() {
		// Loading dialog
		this.dialogUtil.showDialog(getString(R.string.loading));

		// Camera
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Same path that onActivityResult rebuilds for CAMERA, so the crop step can find the photo
		// the camera wrote.
		File file = new File(this.AVATAR_PATH, this.AVATAR_NAME);
		Uri uri = Uri.fromFile(file);
		// File write to AVATAR_PATH by name of AVATAR_NAME
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Camera return
		startActivityForResult(intent, CAMERA);

		this.popupWindow.dismiss();// The selection box disappeared
	}

	// Get Picture from the gallery
	void local() {
		// Loading dialog
		this.dialogUtil.showDialog(getString(R.string.loading));

		Intent intent = new Intent();

		// Pick the action by platform version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_PICK);
		} else {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		// Get all the picture
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Gallery result return
		startActivityForResult(intent, LOCAL);

		this.popupWindow.dismiss();// The selection box disappeared
	}

	/**
	 * Starts the system crop activity for a 1:1 region scaled to outputX by outputY. Because
	 * "return-data" is true, the result comes back as a Bitmap in the "data" extra, which the CROP
	 * branch reads. Both callers pass 300 by 300.
	 */
	public void cropImage(Uri uri, int outputX, int outputY) {
		// Specify the crop, call the system crop;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Square aspect ratio
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Crop Image resolution
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);

		intent.putExtra("outputFormat", "JPEG");// The return format
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP);
	}

	// Callback Result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as the user cancelling, skips every branch and
		// only cancels the loading dialog.
		if (resultCode == RESULT_OK) {
			File file = new File(this.AVATAR_PATH, this.AVATAR_NAME);
			switch (requestCode) {
			case CAMERA:
				// The camera wrote its photo to the EXTRA_OUTPUT file, so the Intent it returns is
				// not used here.
				Uri uri = Uri.fromFile(file);
				this.cropImage(uri, 300, 300);
				break;

			case LOCAL:
				if (data != null) {
					// The gallery returns the chosen image as a content Uri, which is passed
					// straight to the crop screen.
					Uri result = data.getData();
					this.cropImage(result, 300, 300);
				} else {
					ToastUtil.showShort(this.context,
							R.string.avatar_selection_failed_please_try_again);
				}
				break;

			case CROP:
				if (data != null) {
					// The system crop returns the Bitmap in the "data" extra
					Bitmap bitmap = data.getParcelableExtra("data");
					// Overwrites the avatar file, so the upload sends the cropped image and not
					// the camera original.
					boolean ok = FileUtil.saveAvatar(bitmap, file);
					if (ok) {
						// The upload runs asynchronously, so the cancelDialog call at the end of
						// this method runs before the upload finishes.
						this.updateAvatar();
					} else {
						ToastUtil.showShort(this.context,
								R.string.avatar_selection_failed_please_try_again);
					}
				} else {
					ToastUtil.showShort(this.context,
							R.string.avatar_selection_failed_please_try_again);
				}
				break;
			}
		}
		// Cancel dialog
		this.dialogUtil.cancelDialog();
	}

	// Update Avatar
	void updateAvatar() {
		// The network call runs off the UI thread. It reports through handler codes: 20 when there
		// is no response, 19 when the reply has no token, and 17 on success.
		new Thread(new Runnable() {
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void run() {
				MultipartEntity entity = new MultipartEntity();
				File avatar = new File(AVATAR_PATH, AVATAR_NAME);
				FileBody body = new FileBody(avatar, "image/jpeg");
				entity.addPart("avatar", body);
				// The token goes in the access-token query parameter. The file is sent as a
				// multipart part named "avatar" with type image/jpeg.
				String json = UploadFile.postMethod(
						"https://rest.shop.example/v3/profile/update-crm-user.html"
						+ "?access-token=" + token, entity);
				if (json == null) {
					// No response
					handler.obtainMessage(20).sendToTarget();
				} else {
					// An upload counts as successful only when LoginJsonAnaly.analyToken finds a
					// token in the reply JSON.
					if (LoginJsonAnaly.analyToken(json) == null) {
						// Change avatar failed
						handler.obtainMessage(19).sendToTarget();
					} else {
						// Change avatar succeeded
						handler.obtainMessage(17).sendToTarget();
					}
				}
			}
		}).start();
	}

	// Receive message
	Handler handler = new Handler() {

		// The Handler is built during activity construction on the main thread, so this runs on
		// the UI thread and can show toasts and finish the activity.
		@Override
		public void handleMessage(Message msg) {
			// Cancel dialog
			dialogUtil.cancelDialog();
			switch (msg.what) {
			// On success the screen closes with RESULT_OK through back().
			case 17:
				ToastUtil.showShort(context, R.string.avatar_change_ok);
				back();
				break;
			case 19:
			case 67:
				ToastUtil.showShort(context, R.string.avatar_change_failed);
				break;
			case 20:
				ToastUtil.showNetError(context);
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the order in which loadData builds the list: 0 avatar, 1 nickname, 2
		// addresses.
		switch (position) {
		case 0:
			// Change Avatar
			this.showPicSelect();
			break;
		case 1:
			// Modify Nickname
			this.startActivity(new Intent(this.context, UpdateNicknameAty.class));
			this.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
			break;
		case 2:
			// My receiver addresses
			this.startActivity(new Intent(this.context, AddressMgrAty.class));
			this.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
			break;
		}
	}

	// Physical back button
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.back();
	}

	// User Back : close with RESULT_OK
	void back() {
		// RESULT_OK is set before finish() so the caller receives it. The transition slides the
		// opposite way to the forward transitions used in onItemClick.
		this.setResult(RESULT_OK);
		this.finish();
		this.overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);

	}
}
