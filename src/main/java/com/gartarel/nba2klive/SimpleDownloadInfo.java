package com.gartarel.nba2klive;

/**
 * What SimpleHttpDownloadThread fetches and where it writes it.
 */
public class SimpleDownloadInfo {
	public String mUrl;

	public String mDestPath;

	public String mDestFile;

	public String mUserAgent;
}
