/*
 * Copies a raw pixel buffer into a bitmap, then on an AsyncTask scales it to the width and height
 * held in the frame's position, optionally mirrors it, and writes it as a JPEG in a folder named
 * by the APP_NAME string under the public Pictures directory. The background step picks a free
 * file name and sets the saved field. onPostExecute then hands saved and the path to the save
 * listener on the main thread. reset only forwards onReset(0) to the page callback.
 */
package com.zennenor.android.rasmobile.activity.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zennenor.android.rasmobile.activity.overlay.RectGestureSource.CaptureCallbacks;
import com.zennenor.android.redx.util.TimeConverter;
import com.revo.android.revomobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;

public class FrameCapturer {
	private static final String TAG = "FrameCapturer";
	private final Context context;
	private final ImageSaver.PageFrame frame;
	private final CaptureCallbacks pageCallback;
	private final ImageSaver.CaptureListener saveCallback;
	private final String siteName;
	/**
	 * Result of the latest save. It lives on the capturer, so every task started here writes it,
	 * and it is read when that task's listener is called.
	 */
	private boolean saved;
	private int rotation = 0;

	public FrameCapturer(Context context, String siteName, CaptureCallbacks pageLayout, ImageSaver.PageFrame frame, ImageSaver.CaptureListener saveCallback) {
		this.saved = false;

		this.context = context;
		this.frame = frame;
		this.siteName = siteName;
		this.saveCallback = saveCallback;
		this.pageCallback = pageLayout;
	}

	public void reset() {
		this.pageCallback.onReset(0);
	}
	/**
	 * The pixels are copied on the calling thread, so the buffer can be reused once this returns.
	 * It must hold at least width × height pixels in config's format, read from its current
	 * position.
	 */
	public void captureFrame(final int width, final int height, final Bitmap.Config config, final Buffer pixels) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		bitmap.copyPixelsFromBuffer(pixels);

		new AsyncTask<ImageSaver.PageFrame, Void, String>() {
			private final Bitmap frameBitmap = bitmap;

			@Override
			protected String doInBackground(ImageSaver.PageFrame... frames) {
				return savePage(frames);
			}

			@Override
			protected void onPostExecute(String path) {
				finishSave(path);
			}

			protected String savePage(ImageSaver.PageFrame... params) {
				final ImageSaver.PageFrame frame = params[0];

				// These factors map the bitmap onto frame.getPosition() as a target size. A
				// 1920×1080 frame with position (960, 540) gives 0.5 and 0.5, and so a 960×540
				// capture.
				float relatedWidth = (float)frame.getPosition().x / frameBitmap.getWidth();
				float relatedHeight = (float)frame.getPosition().y / frameBitmap.getHeight();

				Matrix matrix = new Matrix();
				if(rotation == 1)
				{
					matrix.postScale(-1, 1);     // 좌우 반전
					// The flip maps x to -x, so shifting by the width brings the image back into
					// positive coordinates. The vertical branch does the same for y.
					matrix.postTranslate(frameBitmap.getWidth(), 0);
				}
				else if(rotation == 2)
				{
					matrix.postScale(1, -1);     // 상하 반전
					matrix.postTranslate(0, frameBitmap.getHeight());
				}
				matrix.postScale(relatedWidth, relatedHeight);

				Bitmap capture_bitmap = frameBitmap;
				try {
					capture_bitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);
				} catch (Exception e) {
					// fall back to the unscaled frame
				}


				String filepath = "";

				try {
					// file save
					File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getResources().getString(R.string.APP_NAME));
					if (!directory.exists()) {
						directory.mkdirs();
					}
					// Every character other than ASCII letters, digits, '.' and '-' becomes '_',
					// so "Site A/1" gives "Site_A_1". An empty result falls back to SiteName. The
					// zero-based page index appears one-based in the name.
					String strSiteName = siteName.replaceAll("[^a-zA-Z0-9.-]", "_");
					if (strSiteName.length() == 0) strSiteName = "SiteName";
					String filePrefixName = strSiteName + "_" + (frame.getPageIndex() + 1) + "_" + TimeConverter
							.toTime(frame.getTimestamp()).format();

					File file = null;
					String fileName = null;
					boolean fileOpened = false;
					// createNewFile succeeds only if the name is free, so an earlier capture with
					// the same prefix is never overwritten. Suffixes 00 to 10 are tried. Once all
					// eleven fail, the task returns an empty path with saved false.
					for (int i = 0; i <= 10; i++) {
						fileOpened = false;
						fileName = filePrefixName + String.format("%02d", i) + ".jpg";
						filepath = directory.getAbsolutePath() + "/" + fileName;
						file = new File(directory, fileName);

						try {
							fileOpened = file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (fileOpened) {
							break;
						}

						if (i >= 10) {
							saved = false;
							return "";
						}
					}

					// 파일로 저장하는 부분
					// This is set before writing and cleared by any write error. In that case the
					// listener can receive a non-empty path with saved false. The stream is closed
					// either way.
					saved = true;
					try (FileOutputStream fileStream = new FileOutputStream(file)) {
						capture_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
						fileStream.flush();

						// This runs only after a successful compress. It also frees the frame
						// bitmap when scaling fell back to it.
						if (!capture_bitmap.isRecycled()) {
							capture_bitmap.recycle();
						}
					} catch (Exception e) {
						e.printStackTrace();
						saved = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(FrameCapturer.TAG, "captureLastFrame : " + e.toString());

					saved = false;
				}
				return filepath;
			}

			// AsyncTask's own onPostExecute does nothing, so the real work is the listener call.
			// saved is false with an empty path when no file was created, and false with a path
			// when the write failed.
			protected void finishSave(String path) {
				super.onPostExecute(path);
				saveCallback.onCaptured(saved, path);
			}
		}.execute(frame);
	}
}
