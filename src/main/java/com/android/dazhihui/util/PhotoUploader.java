/*
 * Uploads a locally stored picture to a server as JPEG bytes and reports the outcome. A caller
 * sets outputFile and uploadUrl, and optionally the listener, then calls uploadImage on the UI
 * thread; uploadImage shows a progress dialog and runs postImage in an AsyncTask. postImage
 * decodes outputFile with downsampling, recompresses it to about 200 KB at most, POSTs the raw
 * bytes and returns the response body, or an empty string on failure. onPostExecute parses that
 * body as JSON, passes its "rs" flag and "redirect" value to the listener and shows a success or
 * failure toast. getPathFromUri is a standalone helper that resolves a content uri to a file path.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class PhotoUploader {
   Uri imageUri;
   public Activity activity;
   public ProgressDialog progressDialog;
   public File outputFile;
   public String uploadUrl;
   /**
    * Package-private, so only code in this package can register it; while it is null, results
    * appear only as toasts.
    */
   UploadCallback listener;
   int maxHeight = 100;
   int maxWidth = 100;
   private File tempFile;

   public interface UploadCallback {
      public void onResult(boolean result, String redirectUrl);
   }

   /**
    * With a non-null activity whose cache directory exists, points tempFile at IlvbCropPhoto.jpg
    * inside that directory and makes sure the directory exists; otherwise tempFile stays null.
    */
   public PhotoUploader(Activity activity) {
      this.activity = activity;
      if (this.activity != null && this.activity.getCacheDir() != null && this.activity.getCacheDir().getAbsolutePath() != null) {
         String path = this.activity.getCacheDir().getAbsolutePath();
         this.tempFile = new File(new StringBuilder(String.valueOf(path)).append(File.separator).append("IlvbCropPhoto.jpg").toString());
         ensureParentDir(this.tempFile);
         return;
      }
   }

   /**
    * file must have a parent path, because a null getParent() would make the File constructor
    * throw; the result of mkdirs is not checked.
    */
   static void ensureParentDir(File file) {
      File parentDir = new File(file.getParent());
      if (!parentDir.exists()) {
         parentDir.mkdirs();
      }
   }

   public final void showToast(String msg) {
      Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
   }

   public final void uploadImage() {
      // The dialog is created once, indeterminate and not cancelable, and is shown again on later
      // uploads.
      if (this.progressDialog == null) {
         this.progressDialog = ProgressDialog.show(this.activity, null, "图片上传中...", true, false);
      } else {
         this.progressDialog.show();
      }
      new AsyncTask<String, Void, String>() {
         @Override
         protected final String doInBackground(String... params) {
            // Runs on a background thread; params[0] is the uploadUrl passed to execute below, so
            // uploadUrl must be set before uploadImage is called.
            return PhotoUploader.this.postImage(params[0]);
         }

         @Override
         protected final void onPostExecute(String result) {
            if (PhotoUploader.this.progressDialog != null) {
               PhotoUploader.this.progressDialog.dismiss();
            }
            // redirectUrl stays null when parsing fails; if the JSON has no "redirect" key it
            // becomes an empty string.
            String redirectUrl = null;
            boolean rs;
            try {
               // A failed upload returns "", and new JSONObject("") throws, so the catch sets rs
               // to false and the listener receives (false, null).
               JSONObject jsonObj = new JSONObject(result);
               redirectUrl = jsonObj.optString("redirect", "");
               URLDecoder.decode("", "utf-8");
               rs = jsonObj.optBoolean("rs", false);
            } catch (Exception e) {
               com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
               rs = false;
            }
            // The listener runs before the toast and is called on failure as well as on success.
            if (PhotoUploader.this.listener != null) {
               PhotoUploader.this.listener.onResult(rs, redirectUrl);
            }
            if (rs) {
               PhotoUploader.this.showToast("图片上传成功!");
               return;
            }
            PhotoUploader.this.showToast("图片上传失败!");
         }
      }.execute(this.uploadUrl);
   }

   /**
    * Reads the "_data" column of the first row for the uri. Returns null when there is no row or
    * the query throws. The cursor is always closed before returning.
    */
   public static String getPathFromUri(Context context, Uri originalUri, String where, String[] selectionArgs) {
      String picturePath = null;
      String[] proj = {"_data"};
      Cursor cursor = null;
      try {
         cursor = context.getContentResolver().query(originalUri, proj, where, selectionArgs, null);
         if (cursor != null && cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws when the provider has no _data column; the empty catch
            // then leaves picturePath null.
            picturePath = cursor.getString(cursor.getColumnIndexOrThrow(proj[0]));
         }
      } catch (Exception e) {
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return picturePath;
   }

   private static byte[] compressBitmap(Bitmap bitmap) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Quality starts at 100; if that result is too large, the loop retries at 90, 85, 80 and so
      // on. Because the size goes through integer division by 1024, up to 205,823 bytes still
      // passes the check.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
      int count = 90;
      // lower the JPEG quality step by step until the data is at most 200 KB
      while (baos.toByteArray().length / 1024 > 200) {
         baos.reset();
         bitmap.compress(Bitmap.CompressFormat.JPEG, count, baos);
         count -= 5;
      }
      // The bitmap is recycled here, so the caller must not use it after this call; only the JPEG
      // bytes remain.
      bitmap.recycle();
      return baos.toByteArray();
   }

   public final String postImage(String url) {
      int scale;
      // An empty url skips the upload; the returned "" then makes onPostExecute report failure.
      if (TextUtils.isEmpty(url)) {
         return "";
      }
      byte[] imageBytes = null;
      try {
         String realFileName = this.outputFile.getPath();
         BitmapFactory.Options opts = new BitmapFactory.Options();
         // This first decode only reads the image size into outWidth and outHeight, without
         // allocating pixels.
         opts.inJustDecodeBounds = true;
         BitmapFactory.decodeFile(realFileName, opts);
         opts.inJustDecodeBounds = false;
         int w = opts.outWidth;
         int h = opts.outHeight;
         // downsample images larger than 1080x1920
         if (w <= h || ((float) w) <= 1080.0f) {
            if (w >= h || ((float) h) <= 1920.0f) {
               scale = 1;
            } else {
               scale = (int) (((float) opts.outHeight) / 1920.0f);
            }
         } else {
            scale = (int) (((float) opts.outWidth) / 1080.0f);
         }
         // Keeps inSampleSize at 1 or more.
         if (scale <= 0) {
            scale = 1;
         }
         opts.inSampleSize = scale;
         imageBytes = compressBitmap(BitmapFactory.decodeFile(realFileName, opts));
         new StringBuilder().append(imageBytes.length / 1024).append(" ");
      } catch (Exception e) {
         com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
      }
      // A failed decode gives a null bitmap. compressBitmap then throws, the exception is caught
      // and imageBytes stays null. That case ends here, and the toast is posted to the UI thread
      // because this runs in the background.
      if (imageBytes == null || imageBytes.length <= 0) {
         if (this.progressDialog != null) {
            this.progressDialog.dismiss();
         }
         if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
               @Override
               public final void run() {
                  PhotoUploader.this.showToast("上传图片数据为空!");
               }
            });
         }
         return "";
      } else {
         String retSrc = "";
         // Each call builds its own client, and the finally block shuts its connection manager
         // down whether the request succeeds or fails.
         HttpPost post = new HttpPost(url);
         DefaultHttpClient client = new DefaultHttpClient();
         try {
            // The request body is the JPEG bytes alone, with no multipart wrapping or file name.
            post.setEntity(new ByteArrayEntity(imageBytes));
            HttpResponse response = client.execute(post);
            // Only a 200 response is read as text. Any other status consumes the body so the
            // connection is released, and retSrc stays empty.
            if (response.getStatusLine().getStatusCode() == 200) {
               retSrc = EntityUtils.toString(response.getEntity(), "UTF-8");
            } else if (response.getEntity() != null) {
               response.getEntity().consumeContent();
            }
         } catch (ClientProtocolException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
         } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
         } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
         } catch (Throwable th) {
            throw th;
         } finally {
            client.getConnectionManager().shutdown();
         }
         // Turns a null body into the empty string, so onPostExecute never receives null.
         if (retSrc == null) {
            retSrc = "";
         }
         return retSrc;
      }
   }
}
