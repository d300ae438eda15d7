/*
 * Downloads and caches a remote store front as a chain of HTTP downloads, then exposes the parsed
 * result to the UI. EnterFrontStore starts the chain by fetching the small version file. Each
 * download thread reports back through StoreFrontHandler, whose finished message calls Update;
 * Update picks the next step from mDownloadState and starts the next download. The order is
 * version file, store XML (only when the remote version is newer than the cached one), headline
 * picture, each game icon in list order, then the recommendation picture. Progress is counted in
 * weighted units, and the getters read the parsed fields once IsDownloadFinished is true.
 */
package com.gartarel.nba2klive;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StoreFrontManager { 
	/**
	 * Lazily created by instance(), which is the only path that also runs Init; the handler
	 * reaches the manager only through instance().
	 */
	private static StoreFrontManager	mInstance = null;

	public static final int				State_none = 			0;

	public static final int				State_downloadFuseXML = 1;

	public static final int				State_downloadStoreXML = 2;

	public static final int				State_downloadHead = 	3;

	public static final int				State_downloadGameItem = 4;

	public static final int				State_downloadGameRecommendation = 5;

	public static final int				State_finished = 		6;

	public static final int				State_connectionError =	-1001;

	public static final int				State_fileCourrpt =	-1002;

	/**
	 * The three weights are progress units: the headline picture counts 25, the recommendation 12
	 * and each game icon 1.
	 */
	public static final int				HeadPicWeight = 25;

	public static final int				RecommendationPicWeight = 12;

	public static final int				GameItemIconWeight = 1;

	private String						mFuseXMLPath;

	private String						mStoreFrontXMLPath;

	private String						mSavePath;

	private SimpleHttpDownloadThread	mDownloadThread;

	private StoreFrontHandler			mHandler = null;

	private String						mStoreFrontURL;

	private String						mFuseURL;

	private String						mHeadURL;

	private String						mHeadPath;

	private String						mHeadLink;

	private int							mResponseAreaX;

	private int							mResponseAreaY;

	private int							mResponseAreaWidth;

	private int							mResponseAreaHeight;
	/**
	 * Sum of the weights of every download expected in this run, built up while the store XML is
	 * parsed.
	 */
	private int							mTotalDownloadItems;

	/**
	 * Weight units completed so far; GetProgress divides this by mTotalDownloadItems.
	 */
	private int							mCurrentDownloadItems;

	private int							mLocalVersion;

	private int							mRemoteVersion;

	private float						mDownloadProgress;

	private boolean						mIsDownloadFinished;

	/**
	 * Kept equal to mGameItems.size() by ParseStoreFrontXML and used as the bound by every index
	 * getter.
	 */
	private int							mTotalGameitems;

	private List<StoreFrontGameItem>	mGameItems;

	/**
	 * Index into mGameItems of the icon currently being downloaded.
	 */
	private int							mCurrentDownloadGameItem;

	private String						mSuccessFilePath;

	private String						mRecommendationURL;

	private String						mRecommendationPath;

	private String						mRecommendationLink;

	private String						mGameItemsPath;

	/**
	 * Holds one of the State_ constants; Update switches on it to decide what the finished
	 * download was.
	 */
	private int							mDownloadState;


	/**
	 * The instance is created without synchronization, so the first call should come from a single
	 * thread.
	 */
	public static StoreFrontManager instance() {
		if (mInstance == null) {
			mInstance = new StoreFrontManager();
			mInstance.Init(); 
		}
		return mInstance;
	}


	/**
	 * Paths and URLs stay null here; Init must run before any download, because it sets the save
	 * folder and handler.
	 */
	public StoreFrontManager() {
		mHandler = null;

		mFuseXMLPath = null;
		mStoreFrontXMLPath = null;

		mSavePath = null;

		mStoreFrontURL = null;

		mHeadURL = null;

		mFuseURL = null;

		mLocalVersion = -1;
		mRemoteVersion = -1;

		mTotalGameitems = 0;

		mDownloadState = 0;
	}

	/**
	 * The file and folder names below are relative to mSavePath, which ends in a slash so plain
	 * concatenation forms full paths.
	 */
	public void Init(){
		mStoreFrontXMLPath = "StoreFront.xml";

		mFuseXMLPath = "Fuse.xml";

		mHeadPath = "Head/headline.png";

		mRecommendationPath = "Recommendation/recommendation.png";

		mSuccessFilePath = "downloadSuccess";

		mFuseURL = "https://downloads.storefront.example/mobile/ipad/Fuse.xml";

		mSavePath = Environment.getExternalStorageDirectory().toString() + "/NBA2K14/StoreFront/";

		mGameItems = new ArrayList<StoreFrontGameItem>();	

		// The handler is read once, at the first instance() call, and every later download thread
		// reports to it.
		mHandler = GlobalApplication.mStoreHandler;

		File myDir = new File(mSavePath);
		if (!myDir.exists())  
			myDir.mkdirs();
		
	}

	/**
	 * Opens the link in an external viewer through the application context.
	 */
	public void EnterBrowser(String link){
		Uri uri = Uri.parse(link);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);    
		GlobalApplication.GetInstance().startActivity(intent);
	}  
	
	public String GetExternSavePath() {
		return mSavePath;
	}

	/**
	 * Only the thread that is currently downloading is interrupted; nothing is reset here.
	 */
	public void Cancel(){
		if ( mDownloadThread != null )
			mDownloadThread.interrupt();
	}

	/**
	 * Reads the downloaded version file: Version becomes mRemoteVersion and XMLURL becomes the
	 * store XML address. A missing tag gives -1 or null, and parse errors are only printed.
	 */
	private void ParseFuseFile(){
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// downloaded XML must not pull in DTDs or external entities
		try {
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}

		DocumentBuilder docBuilder;

		try {

			docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(new File(mSavePath + mFuseXMLPath));

			Element root = doc.getDocumentElement();

			// Only the first matching element is used, and its first child must be the text node
			// holding the number.
			NodeList versionNode = root.getElementsByTagName("Version");
			if ( versionNode.getLength() > 0) {
				Element element =  (Element)versionNode.item(0);
				mRemoteVersion = Integer.parseInt(element.getFirstChild().getNodeValue());
			}
			else
				mRemoteVersion = -1;

			NodeList xmladdressNode = root.getElementsByTagName("XMLURL");
			if ( xmladdressNode.getLength() > 0) {
				Element element =  (Element)xmladdressNode.item(0);

				mStoreFrontURL = element.getFirstChild().getNodeValue(); 
			}
			else
				mStoreFrontURL = null;

		} catch (ParserConfigurationException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} catch (SAXException e) {

			e.printStackTrace();

		}

	}

	/**
	 * Reads the Version tag of the cached store XML into mLocalVersion. A missing file or tag
	 * gives -1, so any positive remote version then counts as newer.
	 */
	private void ParseLocalVersion(){
		File file = new File(mSavePath + mStoreFrontXMLPath);
		if ( !file.exists()) {
			mLocalVersion = -1;
			return;
		}

		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		try {
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}

		DocumentBuilder docBuilder;

		try {

			docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(file);

			Element root = doc.getDocumentElement();

			NodeList versionNode = root.getElementsByTagName("Version");
			if ( versionNode.getLength() > 0) {
				Element element =  (Element)versionNode.item(0);
				mLocalVersion = Integer.parseInt(element.getFirstChild().getNodeValue());
			}
			else
				mLocalVersion = -1;

		} catch (ParserConfigurationException e) {

		} catch (IOException e) {
		} catch (SAXException e) {

			e.printStackTrace();

		}
	}

	/**
	 * Walks the direct children of the root. Head fills the headline fields, each element under
	 * GameItems becomes one StoreFrontGameItem, and Recommendation fills the recommendation
	 * fields. Each section found adds its weight to mTotalDownloadItems; for example, a head,
	 * three games and a recommendation give 25 + 3 + 12 = 40.
	 */
	private void ParseStoreFrontXML() {
		File file = new File(mSavePath + mStoreFrontXMLPath);

		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		try {
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}

		DocumentBuilder docBuilder;

		try {

			docBuilder = docFactory.newDocumentBuilder();

			Document  doc = docBuilder.parse(file);
			Element  root = doc.getDocumentElement();
			NodeList nodelist = root.getChildNodes();
			if ( nodelist == null) 
				return;

			for( int i = 0; i < nodelist.getLength(); i ++){
				Node node = nodelist.item(i);

				if ( node.getNodeName().equals("Head")){
					node = node.getFirstChild();
					while (node != null) {
						if (node.getNodeName().equals("HeadlinePic")) {
							mHeadURL = node.getFirstChild().getNodeValue();
						}
						else if (node.getNodeName().equals("link")) {
							mHeadLink = node.getFirstChild().getNodeValue();
						}
						else if (node.getNodeName().equals("responseArea")) {
							// Expects four integers separated by a comma and optional spaces, e.g.
							// "10, 20, 300, 80" gives X 10, Y 20, width 300, height 80.
							String coorString = node.getFirstChild().getNodeValue();
							Scanner scanner = new Scanner(coorString);
							scanner.useDelimiter("\\,\\s*");
							mResponseAreaX = scanner.nextInt();
							mResponseAreaY = scanner.nextInt();
							mResponseAreaWidth = scanner.nextInt();
							mResponseAreaHeight = scanner.nextInt();
							scanner.close();
						}

						node = node.getNextSibling();
					}

					mTotalDownloadItems += HeadPicWeight;
				}
				else if ( node.getNodeName().equals("GameItems")){
					node = node.getFirstChild();
					while (node != null){
						// Text nodes between the items, such as whitespace, are skipped so that
						// only elements become items.
						if ( node.getNodeType() == Node.ELEMENT_NODE ){
							StoreFrontGameItem gameitem = new StoreFrontGameItem();
							// The element's own tag name is the item name, and it also names the
							// folder its icon is saved in.
							gameitem.mName = node.getNodeName();

							NodeList gameNodeList = node.getChildNodes();
							for (int j = 0; j < gameNodeList.getLength(); j++){
								Node item = gameNodeList.item(j);
								if ( item.getNodeName().equals("icon")) {
									gameitem.mIconURL = item.getFirstChild().getNodeValue();
								}
								else if (item.getNodeName().equals("title")) {
									gameitem.mTitle = item.getFirstChild().getNodeValue();
								}
								else if (item.getNodeName().equals("intro")) {
									gameitem.mIntro = item.getFirstChild().getNodeValue();
								}
								else if (item.getNodeName().equals("price")) {
									gameitem.mPrice = item.getFirstChild().getNodeValue();
								}
								else if (item.getNodeName().equals("link")) {
									gameitem.mLink = item.getFirstChild().getNodeValue();
								}
								else if (item.getNodeName().equals("category")) {
									gameitem.mCategory = item.getFirstChild().getNodeValue();
								}
							}

							// Must be set before SetupDownloadInfo, which builds the icon path
							// from this folder and mName.
							gameitem.mDestPath = mSavePath + "GameItems/";
							gameitem.SetupDownloadInfo();

							mGameItems.add(gameitem);

							mTotalGameitems ++;

							mTotalDownloadItems += GameItemIconWeight;
						}
						node = node.getNextSibling();
					}
				}
				else if ( node.getNodeName().equals("Recommendation")){
					Node item = node.getFirstChild();
					while (item != null){
						if ( item.getNodeName().equals("icon")){
							mRecommendationURL = item.getFirstChild().getNodeValue();

						}
						else if ( item.getNodeName().equals("link")){
							mRecommendationLink = item.getFirstChild().getNodeValue();
						}
						item = item.getNextSibling();
					}

					mTotalDownloadItems += RecommendationPicWeight;
				}
			}

		} catch (ParserConfigurationException e) {

		} catch (IOException e) {

		} catch (SAXException e) {

			e.printStackTrace();

		}
	}

	/**
	 * Parses the fresh version file first, then the cached store XML. It returns true only for a
	 * positive remote version above the local one: for example, remote 5 against no cache (-1)
	 * gives true, and remote -1 always gives false.
	 */
	private boolean HasNewStores(){
		ParseFuseFile();
		ParseLocalVersion(); 
		if ( mRemoteVersion > 0 && mRemoteVersion > mLocalVersion)
			return true;
		else
			return false;
	}

	/**
	 * Resets every counter and the item list before starting, so a repeated visit does not add to
	 * the previous run's weights or items.
	 */
	public void EnterFrontStore(){
		mTotalDownloadItems = 0;

		mCurrentDownloadItems = 0;
		mDownloadProgress = 0;
		mIsDownloadFinished = false;
		mTotalGameitems = 0;
		mGameItems.clear();
		mCurrentDownloadGameItem = 0;
		DownloadFuseXML();
	}

	public void DownloadFuseXML(){
		SimpleDownloadInfo info = new SimpleDownloadInfo();
		info.mDestFile = mSavePath + mFuseXMLPath;
		info.mUrl = mFuseURL;
		info.mUserAgent = "Android";
		info.mDestPath =  mSavePath;

		// A new thread is made for each download, and mDownloadThread always refers to the latest
		// one so that Cancel reaches it.
		mDownloadThread = new SimpleHttpDownloadThread();
		mDownloadThread.SetDownloadInfo(info, mHandler);
		mDownloadThread.start();

		mDownloadState = State_downloadFuseXML;	
	}

	public void DownloadStoreXML(){
		SimpleDownloadInfo info = new SimpleDownloadInfo();
		info.mDestFile = mSavePath + mStoreFrontXMLPath;
		// Uses the address read from the version file, so ParseFuseFile must have run first.
		info.mUrl = mStoreFrontURL;
		info.mUserAgent = "Android";
		info.mDestPath =  mSavePath;

		mDownloadThread = new SimpleHttpDownloadThread();
		mDownloadThread.SetDownloadInfo(info, mHandler);
		mDownloadThread.start();

		mDownloadState = State_downloadStoreXML;
	}

	public void DownloadHeadPicture(){
		SimpleDownloadInfo info = new SimpleDownloadInfo();
		info.mDestFile = mSavePath + mHeadPath;
		info.mDestPath = mSavePath + "Head";
		info.mUrl = mHeadURL;
		info.mUserAgent = "Android";

		mDownloadThread = new SimpleHttpDownloadThread();
		mDownloadThread.SetDownloadInfo(info, mHandler);
		mDownloadThread.start();

		mDownloadState = State_downloadHead;
	}

	public void DownloadGameItem(){
		// Relies on the request already built by SetupDownloadInfo and on mCurrentDownloadGameItem
		// being within mGameItems.
		StoreFrontGameItem gameitem = mGameItems.get(mCurrentDownloadGameItem);

		mDownloadThread = new SimpleHttpDownloadThread();
		mDownloadThread.SetDownloadInfo(gameitem.mInfo, mHandler);
		mDownloadThread.start();

		mDownloadState = State_downloadGameItem;
	}

	public void DownloadRecommendation(){
		SimpleDownloadInfo info = new SimpleDownloadInfo();
		info.mDestFile = mSavePath + mRecommendationPath;
		info.mUrl = mRecommendationURL;
		info.mUserAgent = "Android";
		info.mDestPath = mSavePath + "Recommendation";

		mDownloadThread = new SimpleHttpDownloadThread();
		mDownloadThread.SetDownloadInfo(info, mHandler);
		mDownloadThread.start();

		mDownloadState = State_downloadGameRecommendation;
	}

	/**
	 * Error states are checked before the finished flag because both error handlers also set
	 * mIsDownloadFinished, and an error must read as 0 rather than 1. For example, 26 of 40 units
	 * done gives 0.65.
	 */
	public float GetProgress(){
		int state = GetDownloadState();
		if ( state == State_connectionError || state == State_fileCourrpt)
			return 0;

		if ( mIsDownloadFinished )
			return 1;

		if ( mTotalDownloadItems > 0) {
			mDownloadProgress = (float) mCurrentDownloadItems/mTotalDownloadItems;
			return mDownloadProgress;
		}

		return 0;
	}

	public boolean IsDownloadFinished(){
		return mIsDownloadFinished;
	}

	public String GetHeadPicPath() {
		return mSavePath + mHeadPath;
	}

	public String GetHeadLink() {
		return mHeadLink;
	}

	public int GetHeadResponseX() {
		return mResponseAreaX;
	}

	public int GetHeadResponseY() {
		return mResponseAreaY;
	}

	public int GetHeadResponseWidth() {
		return mResponseAreaWidth;
	}

	public int GetHeadResponseHeight() {
		return mResponseAreaHeight;
	}

	public int GetGameItemNum() {
		return mTotalGameitems;
	}

	/**
	 * The index getters return "" for an index at or past the item count. A field whose tag was
	 * absent stays null, except category, which starts as "".
	 */
	public String GetGameItemPathByIndex(int index) {
		if ( index >= mTotalGameitems)
			return "";
		else {
			StoreFrontGameItem item = mGameItems.get(index);
			return item.mInfo.mDestFile;
		}
	} 
	
	public String GetGameItemLinkByIndex(int index) {
		if ( index >= mTotalGameitems)
			return "";
		else {
			StoreFrontGameItem item = mGameItems.get(index);
			return item.mLink;
		}
	}

	public String GetGameItemIntroByIndex(int index) {
		if ( index >= mTotalGameitems) 
			return "";
		else {
			StoreFrontGameItem item = mGameItems.get(index);
			return item.mIntro;
		}
	}
	
	public String GetGameItemPriceByIndex(int index) {
		if ( index >= mTotalGameitems)
			return "";
		else {
			StoreFrontGameItem item = mGameItems.get(index);
			return item.mPrice;
		}
	}
	
	public String GetGameItemNameByIndex(int index) {
		if ( index >= mTotalGameitems)
			return "";
		else {
			StoreFrontGameItem item = mGameItems.get(index);
			return item.mName;
		}
	} 
	
	public String GetGameItemTitleByIndex(int index) {
		if ( index >= mTotalGameitems)
			return "";
		else {
			StoreFrontGameItem item = mGameItems.get(index);
			return item.mTitle;
		}
	} 
	
	public String GetGameItemCategoryByIndex(int index) {
		if ( index >= mTotalGameitems)
			return "";
		else {
			StoreFrontGameItem item = mGameItems.get(index);
			return item.mCategory;
		}
	} 
	
	public String GetRecommendationPath() {
		return mSavePath + mRecommendationPath;
	}

	public String GetRecommendationLink() {
		return mRecommendationLink;
	}

	public int GetDownloadState(){
		return mDownloadState;
	}

	/**
	 * The recommendation is the last download, so this marks the whole run finished.
	 */
	public void UpdateRecommendation(){
		mCurrentDownloadItems += RecommendationPicWeight;
		mDownloadState = State_finished;
		mIsDownloadFinished = true;
		mDownloadProgress = 1;
	}

	/**
	 * Moves to the next icon while one remains; once the last icon finishes, the chain goes on to
	 * the recommendation picture.
	 */
	public void UpdateGameItem(){
		if ( mCurrentDownloadGameItem < mTotalGameitems - 1) {
			mCurrentDownloadItems += GameItemIconWeight;
			mCurrentDownloadGameItem ++;
			DownloadGameItem();
		}
		else 
			DownloadRecommendation();
	}

	/**
	 * With no game items, the icon stage is skipped and the chain goes straight to the
	 * recommendation.
	 */
	public void UpdateHeadPicture(){
		mCurrentDownloadItems += HeadPicWeight;
		if ( mTotalGameitems > 0 )
			DownloadGameItem();
		else
			DownloadRecommendation();

	}	

	/**
	 * When the cache is current, the cached store XML is parsed and the run ends with no further
	 * downloads. If no cached file exists, the swallowed IOException leaves the item list empty.
	 */
	public void UpdateFuseXML(){
		if(HasNewStores()) 
			DownloadStoreXML();
		else {

			ParseStoreFrontXML();

			mDownloadState = State_finished;
			mIsDownloadFinished = true;
			mDownloadProgress = 1;
		}

	}

	/**
	 * The store XML has to be parsed before the headline download, since that download uses the
	 * headline URL read from it.
	 */
	public void UpdateStoreXML(){
		ParseStoreFrontXML();
		DownloadHeadPicture();

	}

	/**
	 * The none, finished and error states are not listed, so a finished message that arrives in
	 * them starts nothing.
	 */
	public void Update(){
		switch(mDownloadState){
		case State_downloadFuseXML:
			UpdateFuseXML();
			break;
		case State_downloadStoreXML:
			UpdateStoreXML();
			break;
		case State_downloadHead:
			UpdateHeadPicture();
			break;		
		case State_downloadGameItem:
			UpdateGameItem();
			break;
		case State_downloadGameRecommendation:
			UpdateRecommendation();
			break;

		}
	}

	public void HandleConnectionError(){
		mDownloadState = State_connectionError;
		mIsDownloadFinished = true;
	}

	public void HandleCourrptError(){
		mDownloadState = State_fileCourrpt;
		mIsDownloadFinished = true;
	}

	/**
	 * Switching to State_none stops Update from carrying on with the chain.
	 */
	public void HandleUserCancel() {
		mDownloadState = State_none;
		mIsDownloadFinished = true;
	}

	/**
	 * Turns the download thread's message codes into calls on the singleton: a finished message
	 * moves the chain on, and the other codes end it.
	 */
	public static class StoreFrontHandler extends Handler {
		@Override  
		public void handleMessage(Message msg) { 
			switch(msg.what){
			case SimpleHttpDownloadThread.Message_connectionError:
				StoreFrontManager.instance().HandleConnectionError();
				break;
			case SimpleHttpDownloadThread.Message_finished:
				StoreFrontManager.instance().Update();
				break;
			case SimpleHttpDownloadThread.Message_fileCourrpt:
				StoreFrontManager.instance().HandleCourrptError();
				break;
			case SimpleHttpDownloadThread.Message_userCancel:
				StoreFrontManager.instance().HandleUserCancel();
				break;
			}

		}
	}

}
