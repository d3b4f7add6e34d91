/*
 * Asks the server's /rex endpoint for a newer pack, downloads it to a zip under the rex root and
 * records it as a pending project for RexUpdater to unpack. rexBusy, guarded by rexLock, lets only
 * one run proceed at a time. rexDownloadListener is a one-shot callback that is fired and cleared
 * when a run finishes. The time of the last reply, and optionally the update frequency, are saved
 * to RexPrefs.
 */
package cn.uc.gamesdk.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import cn.uc.gamesdk.common.SdkCallback;
import cn.uc.gamesdk.db.DaoProvider;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.model.rex.RexProject;
import cn.uc.gamesdk.net.ServerUrls;
import cn.uc.gamesdk.prefs.RexPrefs;
import cn.uc.gamesdk.util.FileUtil;

/**
 * 向UC服务器询问比当前更新的资源包，下载并记为待更新项目。
 */
public class RexDownloader {

	private static final String TAG = "RexDownloader";

	public static final Object rexLock = new Object();

	public static volatile boolean rexBusy = false;

	public static SdkCallback<Boolean> rexDownloadListener = null;

	public static boolean downloadRex(boolean beUsingSDCard, RexProject current) {
		return downloadRex(beUsingSDCard, current, -1);
	}

	/**
	 * 已有下载在进行时什么也不做；服务器给出的资源包已记为待更新项目时不再下载和记录。
	 * @param updateFreq 小于 0 时不保存更新频率
	 * @return 下载了新的资源包时返回 true
	 */
	public static boolean downloadRex(boolean beUsingSDCard, RexProject current, int updateFreq) {
		synchronized (rexLock) {
			// A concurrent caller returns false at once instead of waiting, and the listener is
			// not fired for that call.
			if (rexBusy) {
				return false;
			}
			rexBusy = true;
		}
		boolean downloaded = false;
		try {
			JSONObject answer = ServerUrls.post(ServerUrls.getHost() + "/rex",
					new JSONObject().put("nbr", current == null ? "" : current.getNbr()));
			if (answer != null) {
				// Any parsed reply counts as a check, even one that offers no update, so the last
				// update time moves forward.
				RexPrefs.saveLastUpdateTime(System.currentTimeMillis());
				if (updateFreq >= 0) {
					RexPrefs.saveUpdateFreq(updateFreq);
				}
			}
			JSONObject data = answer == null ? null : answer.optJSONObject("data");
			RexProject recorded = DaoProvider.rexProjectDao().findPendingUpdate();
			// The download is skipped when the offered nbr matches the pack already pending: with
			// pending nbr B and an answer offering B, downloaded stays false.
			if (data != null && data.optBoolean("update")
					&& (recorded == null || !data.getString("nbr").equals(recorded.getNbr()))) {
				String nbr = data.getString("nbr");
				if (download(data.getString("url"), RexResources.zipFile(nbr, beUsingSDCard))) {
					RexProject pending = new RexProject();
					pending.setNbr(nbr);
					pending.setPackTime(data.optString("packTime"));
					pending.setPath(nbr);
					pending.setSdCard(beUsingSDCard);
					pending.setValid(false);
					pending.setState(0);
					DaoProvider.rexProjectDao().save(pending);
					downloaded = true;
					SdkLogger.info(TAG, "downloadRex", "资源包下载成功：" + pending);
				}
			}
		} catch (Exception e) {
			SdkLogger.warn(TAG, "downloadRex", "资源包下载失败：" + e);
		}
		// Reached after success or any caught failure, so the busy flag is always cleared and the
		// listener hears false when nothing new was stored.
		synchronized (rexLock) {
			rexBusy = false;
			if (rexDownloadListener != null) {
				rexDownloadListener.onResult(downloaded);
				rexDownloadListener = null;
			}
		}
		return downloaded;
	}

	private static boolean download(String url, File dst) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Only the connect timeout is set; any status other than 200 returns false before the file
		// is created.
		conn.setConnectTimeout(5000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return false;
		}
		dst.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(dst);
		FileUtil.copy(in, out);
		out.close();
		in.close();
		return true;
	}
}
