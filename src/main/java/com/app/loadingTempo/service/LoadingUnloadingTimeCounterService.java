/*
 * A started-only service (onBind returns null) that keeps a single start time. A repeat start for
 * the same stage and service id continues the running count, while any other pair resets it to
 * zero. Every start sends a broadcast at once and restarts the one-minute repeat on the
 * main-thread handler.
 */
package com.app.loadingTempo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Counts the loading or unloading time of a running trip. DriverPathLocator starts it at Start
 * Loading and Start Unloading and stops it at Start To Delivery and Complete Delivery; once a
 * minute it broadcasts, inside the app only, how many minutes the stage has taken so far.
 */
public class LoadingUnloadingTimeCounterService extends Service {

	public static final String ACTION_TIME_COUNTER = "com.app.loadingTempo.timeCounter";

	public static final String EXTRA_STAGE = "stage";
	public static final String EXTRA_SERVICE_ID = "service_id";
	public static final String EXTRA_FREE_MINUTES = "free_minutes";
	public static final String EXTRA_ELAPSED_MINUTES = "elapsed_minutes";

	public static final String STAGE_LOADING = "loading";
	public static final String STAGE_UNLOADING = "unloading";

	/**
	 * One minute in milliseconds, matching the divisor used when minutes are computed.
	 */
	private static final long TICK_INTERVAL = 60000;

	private Handler customHandler = new Handler();
	private String stage;
	private String serviceId;
	private int freeMinutes;
	/**
	 * Zero means no count has started yet, so the first start always resets.
	 */
	private long startTime = 0L;

	private Runnable tickThread = new Runnable() {

		public void run() {
			sendElapsedTime();
			// The runnable reposts itself, so the chain runs until onStartCommand or onDestroy
			// removes it.
			customHandler.postDelayed(this, TICK_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getExtras() == null
				|| intent.getStringExtra(EXTRA_STAGE) == null) {
			// A start without a stage stops the whole service, including any count already
			// running.
			stopSelf();
			return START_NOT_STICKY;
		}
		String newStage = intent.getStringExtra(EXTRA_STAGE);
		String newServiceId = intent.getStringExtra(EXTRA_SERVICE_ID);
		// Updated on every start, even when the elapsed count continues.
		freeMinutes = intent.getIntExtra(EXTRA_FREE_MINUTES, 0);

		// For example, a repeat "loading" start for service "A" continues the count. "unloading"
		// for "A", or "loading" for another id, resets it. Null ids match only each other.
		boolean sameCount = startTime != 0L && newStage.equals(stage)
				&& (newServiceId == null ? serviceId == null : newServiceId.equals(serviceId));
		if (!sameCount) {
			stage = newStage;
			serviceId = newServiceId;
			startTime = SystemClock.elapsedRealtime();
		}
		// Removing the pending post before running keeps exactly one repeat chain, and running
		// directly sends the current minutes at once.
		customHandler.removeCallbacks(tickThread);
		tickThread.run();
		return START_NOT_STICKY;
	}

	private void sendElapsedTime() {
		// Integer division rounds down: 119999 ms elapsed reports 1 minute.
		int minutes = (int) ((SystemClock.elapsedRealtime() - startTime) / 60000);
		Intent intent = new Intent(ACTION_TIME_COUNTER);
		intent.putExtra(EXTRA_STAGE, stage);
		intent.putExtra(EXTRA_SERVICE_ID, serviceId);
		intent.putExtra(EXTRA_FREE_MINUTES, freeMinutes);
		intent.putExtra(EXTRA_ELAPSED_MINUTES, minutes);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		customHandler.removeCallbacks(tickThread);
		super.onDestroy();
	}
}
