/*
 * Manages the UI resource projects that the SDK loads. At startup it looks for a valid project on
 * the chosen storage, which is either the SD card or internal storage. If there is none, it copies
 * the bundled default project from the app assets. If there is one, it checks the files against
 * their stored modification times and then applies a pending update or plans a download based on
 * the update frequency. Persistent state lives in three DAO tables for projects, nodes and files,
 * plus preferences for the pack time and the last update time. RexDownloader's busy flag, lock and
 * listener are shared with the download code. Most paths end by calling RexResources.refreshState
 * so that readers see the result.
 */
package cn.uc.gamesdk.resource;

import android.content.Intent;

import cn.uc.gamesdk.common.SdkCallback;
import cn.uc.gamesdk.common.SdkGlobalState;
import cn.uc.gamesdk.config.UpdateFreqListener;
import cn.uc.gamesdk.config.UpdateFreqMonitor;
import cn.uc.gamesdk.db.DaoProvider;
import cn.uc.gamesdk.db.dao.RexFileDao;
import cn.uc.gamesdk.db.dao.RexNodeDao;
import cn.uc.gamesdk.db.dao.RexProjectDao;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.model.rex.RexFile;
import cn.uc.gamesdk.model.rex.RexNode;
import cn.uc.gamesdk.model.rex.RexProject;
import cn.uc.gamesdk.prefs.RexPrefs;
import cn.uc.gamesdk.util.FileUtil;
import cn.uc.gamesdk.util.ItemCallback;
import cn.uc.gamesdk.util.SdkStartupHelper;
import cn.uc.gamesdk.view.SdkWebActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UiRexController {

	public static final String TAG = "UIRexCtrl";
	public static final int RETRY_COUNT = 4;
	public static final String UI_URL_KEY = "ui_url_key";
	/**
	 * Set by initialize. It receives an empty string when initialization finishes, and also from
	 * checkUpdateAsync when that call is part of initialization.
	 */
	public static SdkCallback<String> uiListener = null;
	public static int initState = -1;
	/**
	 * Converts an update frequency given in hours into milliseconds.
	 */
	private static final long ONE_HOUR_MILLIS = 60 * 60 * 1000;
	public static boolean rexEnabled = true;
	/**
	 * When false, checkUpdateSync only refreshes state and checkAndDownload returns at once.
	 */
	public static boolean updateEnabled = true;

	/**
	 * Either hands the listener to the running download or fails it at once. Under rexLock, a busy
	 * downloader keeps the listener for its result; otherwise the listener is cleared and told
	 * false right away. A timer thread then waits one minute and, if a listener is still
	 * registered, reports false and clears it. An interrupted sleep just ends the wait early, and
	 * the check runs then.
	 */
	public static synchronized void setRexDownloadListener(
			SdkCallback<Boolean> listener) {
		synchronized (RexDownloader.rexLock) {
			if (RexDownloader.rexBusy) {
				RexDownloader.rexDownloadListener = listener;
			} else {
				RexDownloader.rexDownloadListener = null;
				listener.onResult(false);
			}
		}

		// Report a failure if no download result has arrived within a minute
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (RexDownloader.rexLock) {
					if (RexDownloader.rexDownloadListener != null) {
						SdkLogger.warn(TAG, "setRexDownloadListener", "下载回调超时");
						RexDownloader.rexDownloadListener.onResult(false);
					}
					RexDownloader.rexDownloadListener = null;
				}
			}
		}).start();
	}

	/**
	 * True while RexDownloader marks a download as running.
	 */
	public static boolean isInitializing() {
		return RexDownloader.rexBusy;
	}

	public static InputStream readFile(String posFilePath) {
		return RexResources.openFile(posFilePath);
	}

	public static void flushRexCache() {
		RexResources.refreshState();
	}

	/**
	 * Opens SdkWebActivity to download and unpack resources in the foreground; the argument is not
	 * read. The new-task flag is needed because the global context need not be an activity. The
	 * other flags bring an existing instance forward instead of stacking a second one.
	 */
	public static void startForegroundDownload(int sdkOperType) {
		SdkLogger.warn(TAG, "frontDownloadAndUnzip", "前台下载与更新");
		Intent intent = new Intent(SdkGlobalState.context, SdkWebActivity.class);
		intent.putExtra("activity_work_type", 1);
		intent.putExtra("rex_action", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		SdkGlobalState.context.startActivity(intent);
	}

	/**
	 * Wipes the resource folders on both storages, then empties all project, node and file rows
	 * and refreshes the cached state. clearRexData must run before the tables are cleared, because
	 * it reads the project rows to find which folders to delete.
	 */
	public static void resetResources() {

		SdkLogger.info(TAG, "checkInitialized", "资源模块－检查初始化－初始化和更新被屏蔽isInitUpdateVailable＝false，资源被重置");
		clearRexData(true);
		clearRexData(false);
		RexProjectDao rexProjDao = DaoProvider.rexProjectDao();
		RexNodeDao rexNodeDao = DaoProvider.rexNodeDao();
		RexFileDao rexFileDao = DaoProvider.rexFileDao();
		rexProjDao.clearAll();
		rexNodeDao.clearAll();
		rexFileDao.clearAll();
		RexResources.refreshState();
	}

	/**
	 * Runs the startup check and always returns true. The foreground branch returns before
	 * refreshing state or notifying the listener. The other branches refresh and notify once their
	 * step is done, while any download started by checkAndDownload continues on its own thread.
	 */
	public static boolean initialize(final boolean beUsingSDCard,
			int initUpdateFreq, SdkCallback<String> uiRexCtrlListener) {

		uiListener = uiRexCtrlListener;
		// Clears any busy flag or listener left from an earlier run.
		RexDownloader.rexBusy = false;
		RexDownloader.rexDownloadListener = null;

		// A later frequency change starts a download only when none is running and no update is
		// waiting to be applied.
		UpdateFreqMonitor.addListener(new UpdateFreqListener() {
			@Override
			public void onUpdateFreq(int updateFreq) {
				if (RexDownloader.rexBusy || hasRexProject(beUsingSDCard)) {
					SdkLogger.info(TAG, "handle", "资源模块－更新频率监听－"
							+ "资源已在下载或者已有更新，对此更新频率不做任何操作");
				} else {
					checkAndDownload(updateFreq, beUsingSDCard);
				}
			}
		});

		SdkLogger.info(TAG, "checkInitialized", "资源模块－检查初始化开始");

		RexProjectDao rexProjDao = DaoProvider.rexProjectDao();
		RexProject curRexProj = rexProjDao.findValid(beUsingSDCard);
		if (curRexProj != null) {
			SdkLogger.info(TAG, "checkInitialized", "资源模块－检查初始化－有效资源项目："
					+ curRexProj);

			// A different pack time means the bundled default project changed. The data on the
			// storage in use is then cleared and the project is copied again.
			String currentPackTime = RexResources.getDefaultProject()
					.getPackTime();
			String lastPackTime = RexPrefs.loadPackTime();
			if (!currentPackTime.equals(lastPackTime)) {
				SdkLogger.info(TAG, "checkInitialized", "资源模块－"
						+ "检查初始化－" + "默认资源打包时间不一致，执行初始化，当前打包时间："
						+ currentPackTime + "上次打包时间:" + lastPackTime);
				clearRexData(beUsingSDCard);
				initializeRex(beUsingSDCard);
			} else {
				// Read before the integrity check, so that a pending update is applied only when
				// the current files pass.
				RexProject upProj = rexProjDao.findPendingUpdate();
				boolean isRexProjIntegrity = checkIntegrity(curRexProj);

				if (!isRexProjIntegrity) {
					resetAndReinitialize(beUsingSDCard);
					SdkLogger.info(TAG, "checkInitialized", "资源模块－"
							+ "检查初始化－完整性校验失败");
				} else {
					SdkLogger.info(TAG, "checkInitialized", "资源模块－"
							+ "检查初始化－完整性校验成功");
					if (upProj != null) {
						SdkLogger.info(TAG, "checkInitialized", "资源模块－"
								+ "检查初始化－需要更新的资源项目：" + upProj);
						boolean isUpdateSucc = RexUpdater.applyUpdate(upProj);
						if (isUpdateSucc) {
							SdkLogger.info(TAG, "checkInitialized", "资源模块－"
									+ "检查初始化－更新成功");
						} else {
							SdkLogger.info(TAG, "checkInitialized", "资源模块－"
									+ "检查初始化－更新失败");
							resetAndReinitialize(beUsingSDCard);
						}
					} else {
						// A frequency of zero means update now. Unless front updates are blocked,
						// this is handed to the foreground activity.
						if (!SdkGlobalState.blockFrontUpdate && initUpdateFreq == 0) {
							SdkLogger.info(TAG, "checkInitialized", "资源模块－"
									+ "检查初始化－前台更新");
							startForegroundDownload(1);
							return true;
						} else {
							checkAndDownload(initUpdateFreq, beUsingSDCard);
						}
					}
				}
			}
		} else {
			initializeRex(beUsingSDCard);
		}
		RexResources.refreshState();
		uiListener.onResult("");
		return true;
	}

	/**
	 * Copies the bundled default project. If the copy fails, it clears the partial data, downloads
	 * a full project with no current project passed, and unzips it. A failed download ends the
	 * attempt without a retry here.
	 */
	private static void initializeRex(boolean beUsingSDCard) {
		SdkLogger.info(TAG, "checkInitialized", "资源模块－检查初始化－未初始化,执行初始化");
		if (!initializeHtml(beUsingSDCard)) {
			SdkLogger.info(TAG, "checkInitialized", "资源模块－检查初始化－执行初始化失败，请求服务器实时执行下载更新");
			clearRexData(beUsingSDCard);
			if (RexDownloader.downloadRex(beUsingSDCard, null)) {
				SdkLogger.info(TAG, "checkInitialized", "资源模块－检查初始化－执行初始化失败，请求服务器实时执行下载成功");
				if (RexUpdater.unzip(beUsingSDCard)) {
					SdkLogger.info(TAG, "checkInitialized", "资源模块－检查初始化－执行初始化失败，请求服务器实时执行更新成功");
				} else {
					SdkLogger.warn(TAG, "checkInitialized", "resource manager error",
							"资源模块－检查初始化－没有资源项目，请求下载也失败，你这是坑爹啊～～");
				}
			}
		}
	}

	/**
	 * Runs checkUpdateSync on a new thread and then tells the listener. When isInit is set it also
	 * tells uiListener, so this call can complete an initialization.
	 */
	public static void checkUpdateAsync(final boolean isInit,
			final boolean beUsingSDCard, final SdkCallback<String> listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				checkUpdateSync(beUsingSDCard);
				listener.onResult("");
				if (isInit && uiListener != null) {
					uiListener.onResult("");
				}
			}
		}).start();
	}
	
	/**
	 * Downloads against the current valid project and unzips the result at once. Returns false
	 * when updates are disabled or when the unzip fails, in which case the bundled default is
	 * copied back. A download that reports failure still leaves the result true.
	 */
	public static boolean checkUpdateSync(final boolean beUsingSDCard) {

		boolean isSucc = false;
		if (!updateEnabled) {
			RexResources.refreshState();
			SdkLogger.info(TAG, "syncCheckUpdate", "资源模块－更新评率为零-"
					+ "没有启用更新机制");
		} else {
			isSucc = true;
			RexProjectDao rexProjDao = new RexProjectDao();
			final RexProject curValidProj = rexProjDao.findValid(beUsingSDCard);
			SdkLogger.info(TAG, "downloadUpdateRightNow", "资源模块－更新评率为零－" + "立即下载更新");
			if (RexDownloader.downloadRex(beUsingSDCard, curValidProj)) {
				SdkLogger.info(TAG, "downloadUpdateRightNow", "资源模块－更新评率为零－" + "立即下载更新， 下载成功");
				if (RexUpdater.unzip(beUsingSDCard)) {
					SdkLogger.info(TAG, "downloadUpdateRightNow", "资源模块－更新评率为零－" + "解压");
				} else {
					resetAndReinitialize(beUsingSDCard);
					isSucc = false;
				}
			}
			RexResources.refreshState();
		}
		return isSucc;
	}

	/**
	 * Clears the storage's data and copies the bundled default again. If that copy fails, it
	 * clears once more so that partly written data is removed.
	 */
	public static void resetAndReinitialize(boolean beUsingSDCard) {
		clearRexData(beUsingSDCard);
		if (!initializeHtml(beUsingSDCard)) {
			clearRexData(beUsingSDCard);
		}
	}

	/**
	 * The storage flag is not read; the result is true whenever the DAO finds a project pending
	 * update.
	 */
	public static boolean hasRexProject(boolean beUsingSDCard) {
		RexProjectDao rexProjDao = new RexProjectDao();
		return rexProjDao.findPendingUpdate() != null;
	}

	/**
	 * Unzips on a new thread and then notifies the listener, whatever the unzip returned.
	 */
	public static void updateAsync(final boolean beUsingSDCard,
			final SdkCallback<String> uiRexCtrlListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RexUpdater.unzip(beUsingSDCard);
				uiRexCtrlListener.onResult("");
			}
		}).start();
	}

	/**
	 * Starts a background download only when the update interval has passed.
	 */
	public static void checkAndDownload(final int updateFreq,
			final boolean beUsingSDCard) {
		if (!updateEnabled) {
			return;
		}
		SdkLogger.info(TAG, "checkDownload", "资源模块－检查下载－开始执行");

		// The download is skipped only when the elapsed time is between zero and the interval.
		// With a frequency of 24 and a last update 10 hours ago, 10h ≤ 24h, so it is skipped; 30
		// hours ago, it downloads. A clock set back gives a negative elapsed time, which
		// downloads. A frequency of 0 skips only when the elapsed time is exactly zero. The int
		// frequency is multiplied by a long, so the product is a long.
		long rexLastUpdateTime = RexPrefs.lastUpdateTime();
		long currentTimeMillis = System.currentTimeMillis();

		SdkLogger.info(TAG, "checkDownload", "资源模块－检查下载－上次更新时间："
				+ rexLastUpdateTime + ",当前更新频率：" + updateFreq + "(小时), 当前系统时间："
				+ currentTimeMillis);
		// Skip the download while the last update is within the update interval (hours)
		if (!((currentTimeMillis) - rexLastUpdateTime < 0)
				&& ((currentTimeMillis) - rexLastUpdateTime) <= (updateFreq * ONE_HOUR_MILLIS)) {
			SdkLogger.info(TAG, "checkDownload",
					"资源模块－检查下载－" + "更新频率未满足下载更新条件");
		} else {
			// The download runs off the calling thread and is given the frequency; this method
			// neither waits for it nor unzips it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					RexProjectDao rexProjDao = DaoProvider.rexProjectDao();
					RexProject currValidProj = rexProjDao
							.findValid(beUsingSDCard);

					boolean isDownloadSucc = RexDownloader.downloadRex(
							beUsingSDCard, currValidProj, updateFreq);

					if (isDownloadSucc) {
						SdkLogger.info(TAG, "checkDownload", "资源模块－检查下载－"
								+ "下载成功, " + "检查对应的有效资源项目：" + currValidProj);
					}
				}
			}).start();
		}
	}

	public static String getUiHtmlPath(String uiHtmlEntryKey) {
		return RexResources.resolvePath(uiHtmlEntryKey);
	}

	/**
	 * Deletes the folders and the node and file rows of every project on the given storage; the
	 * project rows themselves stay.
	 */
	public static void clearRexData(boolean beUsingSDCard) {
		SdkLogger.info(TAG, "clearRexData", "资源模块－清理资源数据库-清理条件，sd卡是否可用＝"
				+ beUsingSDCard);

		RexProjectDao rexProjDao = DaoProvider.rexProjectDao();
		RexNodeDao rexNodeDao = DaoProvider.rexNodeDao();
		RexFileDao rexFileDao = DaoProvider.rexFileDao();

		ArrayList<RexProject> rexProjs = rexProjDao.listProjects(beUsingSDCard);
		// Ids are gathered first so that node and file rows are removed with one call per table.
		ArrayList<Long> rexProjIds = new ArrayList<Long>(rexProjs.size());
		for (RexProject rexProj : rexProjs) {
			rexProjIds.add(rexProj.getId());
			FileUtil.delete(RexResources.resolvePath(rexProj.getPath()));
		}

		rexNodeDao.deleteByProjectIds(rexProjIds);
		rexFileDao.deleteByProjectIds(rexProjIds);

	}

	/**
	 * Collects every file of every node of the project and compares each stored modification time
	 * with the time on disk. The first mismatch fails the check, and a project with no files
	 * passes.
	 */
	private static boolean checkIntegrity(RexProject rexProj) {
		RexNodeDao rexNodeDao = DaoProvider.rexNodeDao();
		RexFileDao rexFileDao = DaoProvider.rexFileDao();

		ArrayList<RexNode> nodeList = rexNodeDao.findByProject(rexProj);
		ArrayList<RexFile> rexFileList = new ArrayList<RexFile>();
		int len = nodeList.size();
		for (int i = 0; i < len; i++) {
			RexNode rexNode = nodeList.get(i);
			rexFileList.addAll(rexFileDao.findByNode(rexNode));
		}

		// A file whose modification time differs from the stored one counts as tampered
		boolean integrityCheckSucc = true;
		for (RexFile rexFile : rexFileList) {
			long dbLastMofified = rexFile.getLastModified();
			long fileLastModified = FileUtil.lastModified(rexFile.getPath());
			if (dbLastMofified != fileLastModified) {
				integrityCheckSucc = false;
				SdkLogger.warn(TAG, "rexProjIntegrityCheck", "resource manager error",
						"资源完整性校验失败， 文件被修改， 文件路径＝" + rexFile.getPath() + ", 文件名="
								+ rexFile.getName() + ",修改时间:"
								+ dbLastMofified + "(数据库) vs "
								+ fileLastModified);
				break;
			}
		}
		return integrityCheckSucc;
	}

	/**
	 * Copies each node folder of the bundled default project from assets to the storage path, then
	 * records project, node and file rows. Returns false when there is no default project, the
	 * project has no nodes, a copy fails, or a node insert returns -1.
	 */
	protected static boolean initializeHtml(boolean beUsingSDCard) {


		RexProject initialRexProj = RexResources.getDefaultProject();

		if (initialRexProj != null) {
			String initialRexProjNbr = initialRexProj.getNbr();
			String assetProjFolderName = RexResources
					.assetFolderName(initialRexProjNbr);
			String dstRexProjAbsPath = RexResources.destinationPath(
					initialRexProjNbr, beUsingSDCard);
			SdkLogger.info(TAG, "initializeHtml", "资源模块－检查初始化－" + "执行初始化，拷贝文件，资源项目asset目录源路径："
					+ assetProjFolderName + "，目的路径：" + dstRexProjAbsPath);
			// Starts as false, so a project with no nodes counts as a failed copy.
			boolean isCopySucc = false;

			long startTime = System.currentTimeMillis();

			ArrayList<RexNode> rexNodeList = initialRexProj.getNodes();
			final HashMap<String, ArrayList<File>> nodeNbrFileMap = new HashMap<String, ArrayList<File>>(
					4);
			int len = rexNodeList.size();
			for (int i = 0; i < len; i++) {
				RexNode rexNode = rexNodeList.get(i);
				String rexNodeNbr = rexNode.getNbr();
				String assetNodeFolderName = assetProjFolderName
						+ File.separator + rexNodeNbr;
				String dstRexNodeAbsPath = dstRexProjAbsPath + File.separator
						+ rexNodeNbr;
				// Collects each copied file through the callback. Files are kept per node number
				// so their rows are written only after every copy has succeeded.
				final ArrayList<File> fileList = new ArrayList<File>();
				isCopySucc = SdkStartupHelper.copyAssetFolder(
						SdkGlobalState.context.getAssets(), assetNodeFolderName,
						dstRexNodeAbsPath, new ItemCallback<File>() {

							@Override
							public void onItem(File obj) {
								fileList.add(obj);
							}
						});
				nodeNbrFileMap.put(rexNodeNbr, fileList);
				if (!isCopySucc) {
					SdkLogger.info(TAG, "initializeHtml", "资源模块－检查初始化－"
							+ "执行初始化失败，文件操作异常");
					break;
				}
			}

			long endTime = System.currentTimeMillis();
			SdkLogger.info(TAG, "initializeHtml", "资源模块－检查初始化－" + "执行初始化，拷贝文件耗时="
					+ (endTime - startTime) / 1000.0f + "s");

			if (isCopySucc) {
				SdkLogger.info(TAG, "initializeHtml", "资源模块－检查初始化－"
						+ "执行初始化成功，保存资源项目及资源节点数据库记录");

				final HashMap<String, Long> nodeNbrIdMap = new HashMap<String, Long>(
						4);
				RexProjectDao rexProjDao = DaoProvider.rexProjectDao();

				startTime = System.currentTimeMillis();
				SdkLogger.info(TAG, "initializeHtml", "资源模块－检查初始化－"
						+ "执行初始化成功，保存数据库记录， 资源项目绝对路径：" + dstRexProjAbsPath);
				// Marks the project valid on the chosen storage and stamps it with the destination
				// folder's time before saving. The id it carries after saving becomes each node's
				// project id.
				initialRexProj.setSdCard(beUsingSDCard);
				initialRexProj.setValid(true);
				initialRexProj.setState(1);
				initialRexProj.setLastModified(FileUtil
						.lastModified(dstRexProjAbsPath));
				rexProjDao.save(initialRexProj);

				Iterator<RexNode> nodeIterator = rexNodeList.iterator();
				RexNodeDao rexNodeDao = DaoProvider.rexNodeDao();
				while (nodeIterator.hasNext()) {
					RexNode n = nodeIterator.next();
					n.setProjectId(initialRexProj.getId());
					n.setValid(true);
					String rexNodeAbsPath = dstRexProjAbsPath + File.separator
							+ n.getNbr();
					n.setLastModified(FileUtil.lastModified(rexNodeAbsPath));
					long rexNodeId = rexNodeDao.insert(n);
					// A failed insert stops at once. The project row and any nodes already
					// inserted stay, and the pack time is not saved.
					if (rexNodeId == -1) {
						return false;
					} else {
						nodeNbrIdMap.put(n.getNbr(), rexNodeId);
					}
				}

				Iterator<String> keyIterator = nodeNbrIdMap.keySet().iterator();
				RexFileDao rexFileDao = DaoProvider.rexFileDao();
				while (keyIterator.hasNext()) {
					String rexNodeNbr = keyIterator.next();
					long rexNodeId = nodeNbrIdMap.get(rexNodeNbr);
					ArrayList<File> fileList = nodeNbrFileMap.get(rexNodeNbr);
					Iterator<File> fileIterator = fileList.iterator();
					ArrayList<RexFile> rexFileList = new ArrayList<RexFile>();
					while (fileIterator.hasNext()) {
						File file = fileIterator.next();
						RexFile rexFile = new RexFile();
						// Each file row keeps that file's own modification time, which
						// checkIntegrity later compares with the disk.
						rexFile.setLastModified(file.lastModified());
						rexFile.setPath(file.getAbsolutePath());
						rexFile.setValid(true);
						rexFile.setNodeId(rexNodeId);
						rexFile.setName(file.getName());
						rexFileList.add(rexFile);
					}
					rexFileDao.insertAll(rexFileList);
				}
				endTime = System.currentTimeMillis();
				SdkLogger.info(TAG, "initializeHtml", "资源模块－检查初始化－"
						+ "执行初始化成功，保存数据库耗时＝" + (endTime - startTime) / 1000.0f
						+ "s");

				// The pack time is stored only once the copy and the rows have succeeded.
				RexPrefs.savePackTime(initialRexProj.getPackTime());
				return true;
			}
		}
		return false;
	}

}
