package com.gartarel.nba2klive;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file and tells the handler how it ended, with the codes that
 * StoreFrontManager.StoreFrontHandler reads.
 */
public class SimpleHttpDownloadThread extends Thread {
	public static final int Message_connectionError = 2;

	public static final int Message_finished = 3;

	public static final int Message_fileCourrpt = 4;

	public static final int Message_userCancel = 5;

	private SimpleDownloadInfo mInfo;

	private Handler mHandler;

	public void SetDownloadInfo(SimpleDownloadInfo info, Handler handler) {
		mInfo = info;
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.sendEmptyMessage(Download());
	}

	private int Download() {
		new File(mInfo.mDestPath).mkdirs();

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mInfo.mUrl).openConnection();
			connection.setRequestProperty("User-Agent", mInfo.mUserAgent);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return Message_connectionError;
			return Copy(connection.getInputStream(), connection.getContentLength());
		} catch (IOException e) {
			return Message_connectionError;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Writes the body to the file until it ends or the thread is interrupted; length is -1 when
	 * the server gave none.
	 */
	private int Copy(InputStream in, int length) {
		int total = 0;
		try {
			OutputStream out = new FileOutputStream(mInfo.mDestFile);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while (!isInterrupted() && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			total = -1;
		}

		if (isInterrupted())
			return Message_userCancel;
		return (total >= 0 && (length < 0 || total == length)) ? Message_finished : Message_fileCourrpt;
	}
}
