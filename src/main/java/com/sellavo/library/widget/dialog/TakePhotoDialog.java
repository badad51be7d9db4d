/*
 * Lets the user pick a gallery image or take a camera photo, optionally crops it to a square, and
 * reports the result through TakePhotoCallback. The constructor gets an Activity from a framework
 * Fragment, a support Fragment or an Activity, and keeps the parent so that pickers are started
 * from it. The host must pass its onActivityResult arguments to result(), which dispatches on the
 * request code. Album and camera results either go to the callback as a path or start a crop. A
 * crop result is decoded into a Drawable. fullPhotoPath carries the camera file's path from
 * getTakePhoto to the TAKE_RESULT branch, so the same instance must receive the result.
 */
package com.sellavo.library.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavo.library.R;
import com.sellavo.library.constants.BasePathConstants;
import com.sellavo.library.exception.FileCreateException;
import com.sellavo.library.imageCrop.Crop;
import com.sellavo.library.imageCrop.CropUtil;
import com.sellavo.library.util.BitmapUtil;
import com.sellavo.library.util.FileUtil;
import com.sellavo.library.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**图片选择创建工具类
 * @use    选择图片
 */
public class TakePhotoDialog {
	/**
	 * Assigned by create and dismissed by every button in the chooser.
	 */
	private Dialog dialog;

	/**
	 * These serve as request codes and as case labels in result. That is allowed because they are
	 * final fields initialised with constants.
	 */
	public final int ALBUM_RESULT = 201;
	public final int TAKE_RESULT = 202;
	// 记录拍照后的存放路径
	private String fullPhotoPath;
	/**
	 * The image directory is read once in the constructor. Photo file names are appended to it
	 * directly.
	 */
	private String filePath;
	private Activity context;
	/**
	 * Kept so that startActivityForResult runs on the fragment or activity that will receive the
	 * result.
	 */
	private Object parent;
	private TakePhotoCallback callback;
	// 标记是否需要截图（可根据需求更改）
	private boolean needCut = true;

	/**
	 * Any other parent type leaves context null.
	 */
	public TakePhotoDialog(Object parent) {
		this.parent = parent;
		if (parent instanceof Fragment) {
			Fragment fragment = (Fragment) parent;
			context = fragment.getActivity();
		} else if (parent instanceof android.support.v4.app.Fragment) {
			android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) parent;
			context = fragment.getActivity();
		} else if (parent instanceof Activity) {
			context = (Activity) parent;
		}
		filePath = BasePathConstants.getImagePath(context);
	}

	public void setCallback(TakePhotoCallback callback) {
		this.callback = callback;
	}

	/**
	 * 显示选择图片的对话框
	 */
	public void buildSettingDialog() {
		// The only place needCut is set, so dialogs opened this way always crop.
		this.needCut = true;
		create();
	}

	private void create() {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_take_photo, null);

		RelativeLayout pictures = (RelativeLayout) view.findViewById(R.id.pictures);
		RelativeLayout takePhoto = (RelativeLayout) view.findViewById(R.id.takePhoto);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);

		pictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//相册选择
				getAlbumPhoto();
				dialog.dismiss();
			}
		});

		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//照相
				getTakePhoto();
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Bottom-anchored and full width, without a title bar, using the default animation.
		dialog = DialogUtil.buildSettingDialog(context, "设置头像", view, false, DialogUtil.LocationType.BOTTOM, 0, true);
		dialog.show();
	}

	/**
	 * 相册选择
	 */
	public void getAlbumPhoto() {
		// ACTION_PICK on external images returns the chosen item's content URI in data.getData().
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");

		startAFR(intent, ALBUM_RESULT);
	}

	/**
	 * 拍摄
	 */
	public void getTakePhoto() {
		//调用拍照Intent
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//指定拍摄图片的存储位置，如果不指定的话，是在onActivityResult方法返回的intent中获取
		fullPhotoPath = filePath + "photo" + System.currentTimeMillis() + ".jpg";
		// For example, filePath + "photo" + the current millis + ".jpg". Because the name is
		// time-based, each capture gets a new file.
		File f = new File(fullPhotoPath);
		if (!f.exists()) {
			// Creates the directory so the camera app can write the file.
			f.getParentFile().mkdirs();
		}
		// With EXTRA_OUTPUT set, the camera writes the full image to this file, so the TAKE_RESULT
		// branch reads the file rather than the returned Intent.
		Uri u = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

		startAFR(intent, TAKE_RESULT);
	}

	/**
	 * The second argument is used as a request code. A parent of any other type starts nothing.
	 */
	private void startAFR(Intent intent, int resultCode) {
		if (parent instanceof Fragment) {
			Fragment fragment = (Fragment) parent;
			fragment.startActivityForResult(intent, resultCode);
		} else if (parent instanceof android.support.v4.app.Fragment) {
			android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) parent;
			fragment.startActivityForResult(intent, resultCode);
		} else if (parent instanceof Activity) {
			Activity activity = (Activity) parent;
			activity.startActivityForResult(intent, resultCode);
		}
	}

	/**
	 * 拍摄返回结果
	 * @param data     选择返回的路径
	 */
	public void result(int requestCode, int resultCode, Intent data) {
		// Crop errors are let through as well as OK results, so that handleCrop can show the
		// crop's error message. Other cancellations are ignored.
		if (resultCode == Activity.RESULT_OK || (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR)) {
			String[] proj;
			Cursor cursor;
			int column_index;
			String path;

			switch (requestCode) {
				case ALBUM_RESULT:
					if (data != null) {
						if (!needCut) {
							// 查询所选图片的文件路径
							proj = new String[]{MediaStore.Images.Media.DATA};
							// Looks up the MediaStore DATA column of the picked URI to get a file
							// path for the callback.
							cursor = context.getContentResolver().query(data.getData(), proj, null, null, null);
							column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							path = cursor.getString(column_index);
							callback.setShowViewCallBack(null, path);
						} else {
							beginCrop(data.getData());
						}
					}
					break;
				case TAKE_RESULT:
					LogUtil.error("TAKE_RESULT");
					if (!needCut) {
						callback.setShowViewCallBack(null, fullPhotoPath);
					} else {
						// This checks the directory, not the photo file itself.
						if (new File(filePath).exists()) {
							// Crops the file whose path was stored before the camera started.
							beginCrop(Uri.fromFile(new File(fullPhotoPath)));
						}
					}
					break;
				// 截图返回
				case Crop.REQUEST_CROP:
					handleCrop(resultCode, data);
					break;
			}
		}
	}

	/**截图
	 * @param source
	 */
	private void beginCrop(Uri source) {
		try {
			// Crop output goes to a new time-stamped "cut" file, which is created first so the
			// destination URI refers to an existing file.
			File tempFile = new File(BasePathConstants.getImagePath(context) + "/cut" + System.currentTimeMillis() + ".jpg");
			FileUtil.createFile(tempFile);
			Uri destination = Uri.fromFile(tempFile);
			Crop.of(source, destination).asSquare().start(context);
		} catch (FileCreateException e) {
			e.printStackTrace();
			// If the destination cannot be created, no crop starts, and the user sees only this
			// toast.
			Toast.makeText(context, "图片裁剪失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**截图后返回值
	 * @param resultCode
	 * @param result
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			// Turns the crop output URI into a File through CropUtil.
			File file = CropUtil.getFromMediaUri(context, context.getContentResolver(), Crop.getOutput(result));
			LogUtil.error("file:" + file.getPath() + ";file.size:" + file.length());
			// Passes both the decoded Drawable and the cropped file's path.
			callback.setShowViewCallBack(buildDrawable(file.getPath()), file.getPath());
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(context, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Decodes the file through its descriptor and wraps the Bitmap with BitmapUtil. Returns null
	 * on IOException, and the stream is closed in finally on every path.
	 */
	private Drawable buildDrawable(String cutPath) {
		FileInputStream is = null;
		Bitmap map = null;
		Drawable draw = null;
		File file = new File(cutPath);
		try {
			is = new FileInputStream(file);
			map = BitmapFactory.decodeFileDescriptor(is.getFD());
			LogUtil.error("设置图片=" + map.getWidth());
			draw = BitmapUtil.bitmap2Drawble(context, map);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return draw;
	}

	/**
	 * Uncropped results pass a null drawable with the file path. Cropped results pass both.
	 */
	public interface TakePhotoCallback {
		void setShowViewCallBack(Drawable drawable, String photoPath);
	}
}
