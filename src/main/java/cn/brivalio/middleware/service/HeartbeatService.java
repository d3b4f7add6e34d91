/*
 * Once started, this service reports the player as online by sending GET /heartbeat with cpId,
 * gameSeq and the login ticket. The timer is created on the first start command only; later start
 * commands reuse it. onDestroy cancels the timer.
 */
package cn.brivalio.middleware.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import cn.brivalio.middleware.util.ClientUtil;
import cn.brivalio.middleware.util.PropUtil;

/**
 * 心跳服务：启动后按设定的周期告诉平台服务器玩家在线，销毁时停止。
 */
public class HeartbeatService extends Service {

	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (timer == null) {
			// HEARTBEAT_PERIOD is given in seconds, so a value of 30 becomes 30000 ms. The delay
			// of 0 sends the first beat immediately.
			long period = Long.parseLong(PropUtil.getStringValue("HEARTBEAT_PERIOD")) * 1000;
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					beat();
				}
			}, 0, period);
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	private static String param(String value) throws Exception {
		// A missing value becomes an empty parameter. Any other value is URL-encoded as UTF-8.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	private void beat() {
		try {
			ClientUtil.fetch("/heartbeat?cpId=" + param(ClientUtil.getElementValue("cpId")) + "&gameSeq="
					+ param(ClientUtil.getElementValue("gameSeq")) + "&ticket=" + param(ClientUtil.getTicketValue()));
		} catch (Exception e) {
			// A failed beat is only logged. Catching the exception here keeps it from ending the
			// timer thread, so later beats still run.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
