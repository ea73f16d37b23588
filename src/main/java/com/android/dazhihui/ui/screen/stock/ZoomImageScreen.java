/*
 * Shows one image full screen from the URL passed through launch's "url" extra and lets the user
 * save it to the public pictures folder. init loads the bytes asynchronously through ImageLoader,
 * keeps them in imageData and decodes them for display. A tap finishes the activity, and a long
 * press shows a dialog whose single text entry writes those bytes to a file and registers it with
 * the media store. The load callback and the save handler share imageData, so saving before the
 * load completes does nothing.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.cache.CacheFileUtils;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.TouchImageView;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 图片放大显示,支持保存至手机
 * 
 */
public class ZoomImageScreen extends BaseActivity {
	/**
	 * Built lazily on the first long press and reused afterwards; the save handler dismisses it
	 * after a successful save.
	 */
	AlertDialog dialog;
	/**
	 * Stays null until the loader returns data, and stays null if it returns none.
	 */
	private byte[] imageData;

	/**
	 * The URL travels as the "url" extra, which init reads back.
	 */
	public static void launch(Context cxt, String url) {
		Intent i = new Intent();
		i.setClass(cxt, ZoomImageScreen.class);
		i.putExtra("url", url);
		cxt.startActivity(i);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		final TouchImageView imageView = new TouchImageView(this);
		imageView.setId(imageView.hashCode());
		imageView.setBackgroundColor(getResources().getColor(android.R.color.black));
		setContentView(imageView);
		final String url = getIntent().getStringExtra("url");
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance(this).loadImage(url, new ImageLoader.ImageLoadListener() {
			@Override
			public void loadOver(String url, byte[] data) {
				// A null result is ignored, so the screen stays black and saving remains a no-op.
				if (data != null) {
					imageData = data;
					imageView.setVisibility(View.VISIBLE);
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		TextView textView = new TextView(this);
		textView.setText("保存到手机");
		textView.setTextColor(Color.BLACK);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (imageData != null) {
						// 获取相册文件夹路径
						String cacheFolder = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES).getPath();
						File file;
						if (!TextUtils.isEmpty("saveImage")) {// 给相册添加文件夹
							file = new File(cacheFolder + File.separator
									+ "saveImage");
						} else {
							file = new File(cacheFolder);
						}
						// 如果不存在该文件夹,则创建
						if (!file.mkdirs() && !file.isDirectory()) {
							throw new IOException(file.getAbsolutePath());
						}
						// 创建文件
						String cacheName = System.currentTimeMillis() + ".jpg";
						final File imageFile = new File(file, cacheName);
						// The write runs on its own thread, so the media store insert below runs
						// without waiting for the bytes to reach disk.
						new Thread() {
							@Override
							public void run() {
								CacheFileUtils.writeBytes(imageFile, imageData);
							}
						}.start();
						// The DATA column points the media store at the target path rather than at
						// the bytes themselves.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATE_TAKEN,
								System.currentTimeMillis());
						values.put(MediaStore.Images.Media.MIME_TYPE,
								"image/jpg");
						values.put(MediaStore.Images.ImageColumns.DATA,
								imageFile.getAbsolutePath());
						// 登记到系统相册
						if (getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values) == null) {
							throw new IOException(imageFile.getAbsolutePath());
						}
						// The toast names the folder, not the file.
						showShortToast("图片已保存至" + file.getAbsolutePath()
								+ "文件夹");
						dialog.dismiss();
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					showShortToast("图片保存失败");
				}
			}
		});
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Wraps the width but fixes the height at 150 pixels.
		linearLayout.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, 150);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT).setView(linearLayout);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// setCanceledOnTouchOutside runs only once, when the dialog is first created;
				// later presses just reshow it.
				if (dialog == null) {
					dialog = builder.show();
					dialog.setCanceledOnTouchOutside(true);
				} else {
					dialog.show();
				}
				// Returning true consumes the long press, so the tap listener does not also finish
				// the activity.
				return true;
			}
		});
	}
}
