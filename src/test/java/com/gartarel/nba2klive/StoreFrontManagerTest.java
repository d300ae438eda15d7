package com.gartarel.nba2klive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import standin.StoreFrontServer;

public class StoreFrontManagerTest extends GameHarness {
	private static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private HttpServer server;
	private String base;

	@Before
	public void serveTheStoreFront() throws Exception {
		server = StoreFrontServer.start(served.getRoot());
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Fuse.xml's host does not resolve: the server stands in as its https proxy
		proxy(server.getAddress().getPort());
	}

	@After
	public void stopServing() {
		server.stop(0);
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	private static void proxy(int port) {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
	}

	private void serve(String path, byte[] body) throws Exception {
		File file = new File(served.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
	}

	private static StoreFrontManager enterFrontStore() throws Exception {
		final StoreFrontManager store = StoreFrontManager.instance();
		store.EnterFrontStore();
		waitFor(() -> store.IsDownloadFinished());
		return store;
	}

	private String item(String name) {
		return "<" + name + "><icon>" + base + name + ".png</icon><title>" + name + " title</title><intro>" + name
				+ " intro</intro><price>0.99</price><link>http://" + name + "</link><category>Sports</category></" + name + ">";
	}

	@Test
	public void newerStoreFrontIsDownloadedAndTheSameVersionReadLocally() throws Exception {
		serve("mobile/ipad/Fuse.xml", ("<Fuse><Version>2</Version><XMLURL>" + base + "StoreFront.xml</XMLURL></Fuse>").getBytes());
		serve("StoreFront.xml", ("<StoreFront><Version>2</Version><Head><HeadlinePic>" + base
				+ "head.png</HeadlinePic><link>http://head</link><responseArea>1, 2, 30, 40</responseArea></Head><GameItems>"
				+ item("Dunk") + item("Court") + "</GameItems><Recommendation><icon>" + base
				+ "pick.png</icon><link>http://pick</link></Recommendation></StoreFront>").getBytes());
		for (String picture : new String[] { "head", "Dunk", "Court", "pick" })
			serve(picture + ".png", PICTURE);

		StoreFrontManager store = enterFrontStore();
		assertEquals(StoreFrontManager.State_finished, store.GetDownloadState());
		assertEquals(1, store.GetProgress(), 0);
		assertEquals("http://head", store.GetHeadLink());
		assertArrayEquals(new int[] { 1, 2, 30, 40 }, new int[] { store.GetHeadResponseX(), store.GetHeadResponseY(),
				store.GetHeadResponseWidth(), store.GetHeadResponseHeight() });
		for (String path : new String[] { store.GetHeadPicPath(), store.GetGameItemPathByIndex(0),
				store.GetGameItemPathByIndex(1), store.GetRecommendationPath() })
			assertArrayEquals(PICTURE, Files.readAllBytes(new File(path).toPath()));
		assertEquals(2, store.GetGameItemNum());
		assertEquals("Court|Court title|Court intro|0.99|http://Court|Sports", store.GetGameItemNameByIndex(1) + "|"
				+ store.GetGameItemTitleByIndex(1) + "|" + store.GetGameItemIntroByIndex(1) + "|"
				+ store.GetGameItemPriceByIndex(1) + "|" + store.GetGameItemLinkByIndex(1) + "|"
				+ store.GetGameItemCategoryByIndex(1));
		assertEquals("", store.GetGameItemNameByIndex(2) + store.GetGameItemPathByIndex(2));
		assertEquals("http://pick", store.GetRecommendationLink());

		// Not newer: only Fuse.xml is fetched, and the local copy is read
		new File(served.getRoot(), "StoreFront.xml").delete();
		store = enterFrontStore();
		assertEquals(StoreFrontManager.State_finished, store.GetDownloadState());
		assertEquals("Dunk title", store.GetGameItemTitleByIndex(0));
	}

	@Test
	public void storeFrontWithoutGameItemsGoesOnToTheRecommendation() throws Exception {
		serve("mobile/ipad/Fuse.xml", ("<Fuse><Version>2</Version><XMLURL>" + base + "StoreFront.xml</XMLURL></Fuse>").getBytes());
		serve("StoreFront.xml", ("<StoreFront><Head><HeadlinePic>" + base + "head.png</HeadlinePic></Head><GameItems/>"
				+ "<Recommendation><icon>" + base + "pick.png</icon></Recommendation></StoreFront>").getBytes());
		serve("head.png", PICTURE);
		serve("pick.png", PICTURE);

		StoreFrontManager store = enterFrontStore();
		assertEquals(StoreFrontManager.State_finished, store.GetDownloadState());
		assertEquals(0, store.GetGameItemNum());
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(store.GetRecommendationPath()).toPath()));
	}

	@Test
	public void missingFileIsAConnectionError() throws Exception {
		StoreFrontManager store = enterFrontStore();
		assertEquals(StoreFrontManager.State_connectionError, store.GetDownloadState());
		assertEquals(0, store.GetProgress(), 0);
	}

	/**
	 * Proxies the next request to a server that sends part of the body that it announces, then
	 * closes the connection once released.
	 */
	private static void answerWithPartOfTheBody(final CountDownLatch release) throws Exception {
		final ServerSocket partial = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		proxy(partial.getLocalPort());
		new Thread(() -> {
			try (ServerSocket closing = partial; Socket socket = partial.accept()) {
				OutputStream out = socket.getOutputStream();
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n<Fuse>".getBytes());
				out.flush();
				release.await();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	@Test
	public void shortBodyIsCorrupt() throws Exception {
		answerWithPartOfTheBody(new CountDownLatch(0));
		assertEquals(StoreFrontManager.State_fileCourrpt, enterFrontStore().GetDownloadState());
	}

	@Test
	public void cancelDuringTheDownloadStopsIt() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		answerWithPartOfTheBody(release);
		final StoreFrontManager store = StoreFrontManager.instance();
		store.EnterFrontStore();
		final File fuse = new File(store.GetExternSavePath(), "Fuse.xml");
		waitFor(() -> fuse.length() > 0);
		store.Cancel();
		release.countDown();
		waitFor(() -> store.IsDownloadFinished());
		assertEquals(StoreFrontManager.State_none, store.GetDownloadState());
	}

	@Test
	public void enterBrowserOpensTheLink() {
		StoreFrontManager.instance().EnterBrowser("http://store.example/game");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://store.example/game"), intent.getData());
	}
}
