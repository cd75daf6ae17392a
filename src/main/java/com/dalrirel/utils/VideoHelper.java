/*
 * Returns one frame of the video file at a path as a Bitmap, or null when the file cannot be read.
 * The retriever is released in every case.
 */
package com.dalrirel.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class VideoHelper {
	private static final String TAG = "VideoHelper";

	/**
	 * get video thumbnail
	 * @param videoPath video file path
	 * @return video thumbnail (bitmap)
	 */
	public static Bitmap createVideoThumbnail(String videoPath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);

			// Called with no time, the retriever looks for a representative frame.
			bitmap = retriever.getFrameAtTime();

			System.out.println("" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
			System.out.println("" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Errors from release are printed and ignored, so they never replace a bitmap
				// already obtained.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}
}
