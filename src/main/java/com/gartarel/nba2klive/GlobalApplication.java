package com.gartarel.nba2klive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bda.controller.Controller;
import com.obtelin.nba.MogaControllerListener;
import com.obtelin.nba.bluetooth.BluetoothMatch;
import com.obtelin.platformService.AmazonService;

/**
 * The start: the activity that hosts the native game and hands each Java part its context,
 * its handlers and the activity's life cycle.
 */
public class GlobalApplication extends Activity {

	public static StoreFrontManager.StoreFrontHandler mStoreHandler = null;

	public BluetoothMatch.BluetoothHandler mBluetoothHandler = null;

	private static GlobalApplication mInstance = null;

	private Controller mController = null;

	public static GlobalApplication GetInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		mStoreHandler = new StoreFrontManager.StoreFrontHandler();
		mBluetoothHandler = new BluetoothMatch.BluetoothHandler();
		BluetoothMatch.instance().initContext(this);
		AmazonService.getInstace().setActivity(this);

		mController = Controller.getInstance(this);
		mController.init();
		mController.setListener(new MogaControllerListener(), new Handler());
	}

	@Override
	protected void onResume() {
		super.onResume();
		AmazonService.getInstace().onResume();
	}

	@Override
	protected void onPause() {
		AmazonService.getInstace().onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AmazonService.getInstace().onDestroy();
		mController.exit();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BluetoothMatch.instance().onBluetoothActivityResult(requestCode, resultCode, data);
	}
}
