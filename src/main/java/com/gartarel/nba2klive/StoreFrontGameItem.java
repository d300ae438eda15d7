/*
 * Holds one store entry read from the store-front XML; SetupDownloadInfo turns it into the request
 * that fetches its icon.
 */
package com.gartarel.nba2klive;

public class StoreFrontGameItem {
	public 	String				mName;
		
	public 	String				mTitle;	
	
	public	String				mCategory;
			
	public 	String				mIntro;	
	
	public 	String				mPrice;
	
	public	String				mLink;
	
	public	String				mDestPath;
	
	public	String				mIconURL;
	
	public	SimpleDownloadInfo	mInfo;
	
	public StoreFrontGameItem(){
		mCategory = "";
	}
	
	public void SetupDownloadInfo(){
		mInfo = new SimpleDownloadInfo();
		
		// mDestPath must end in a slash, so "…/GameItems/" plus name "Foo" gives
		// "…/GameItems/Foo/icon.png".
		mInfo.mDestFile = mDestPath +  mName + "/icon.png";
		mInfo.mDestPath = mDestPath +  mName;
		mInfo.mUrl = mIconURL;
		mInfo.mUserAgent = "Android";
	}
}
