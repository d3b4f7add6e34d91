/*
 * Turns a downloaded pending pack into the valid one. It unzips into the pack directory and reads
 * its project.json for entries and node names. It then records the project, each node and every
 * file under each node, marks the other packs on that storage invalid and deletes the zip. Any
 * exception sets the project's state to -1, saves it and returns false.
 */
package cn.uc.gamesdk.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cn.uc.gamesdk.db.DaoProvider;
import cn.uc.gamesdk.db.dao.RexProjectDao;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.model.rex.RexFile;
import cn.uc.gamesdk.model.rex.RexNode;
import cn.uc.gamesdk.model.rex.RexProject;
import cn.uc.gamesdk.util.FileUtil;

/**
 * 解压待更新的资源包，记录其节点和文件，并使其成为有效项目。
 */
public class RexUpdater {

	private static final String TAG = "RexUpdater";

	/** 应用待更新的资源包；没有时返回 false */
	public static boolean unzip(boolean beUsingSDCard) {
		// Takes the newest project with state 0, whatever its storage.
		RexProject pending = DaoProvider.rexProjectDao().findPendingUpdate();
		return pending != null && applyUpdate(pending);
	}

	public static boolean applyUpdate(RexProject project) {
		File zip = RexResources.zipFile(project.getNbr(), project.isSdCard());
		String dst = RexResources.destinationPath(project.getNbr(), project.isSdCard());
		try {
			// Removes any earlier unpack of the same nbr, so files from the previous tree do not
			// remain in the new one.
			FileUtil.delete(dst);
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			ZipEntry e;
			while ((e = in.getNextEntry()) != null) {
				File f = new File(dst, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				FileUtil.copy(in, out);
				out.close();
			}
			in.close();

			RexProject described = RexResources.parseDescriptor(new FileInputStream(new File(dst, RexResources.DESCRIPTOR)));
			project.setEntries(described.getEntries());
			project.setValid(true);
			project.setState(1);
			project.setLastModified(FileUtil.lastModified(dst));
			RexProjectDao projectDao = DaoProvider.rexProjectDao();
			// Saving first gives a new project its id, which each node needs as projectId before
			// it is inserted.
			projectDao.save(project);
			for (RexNode n : described.getNodes()) {
				File nodeDir = new File(dst, n.getNbr());
				n.setProjectId(project.getId());
				n.setValid(true);
				n.setLastModified(nodeDir.lastModified());
				long nodeId = DaoProvider.rexNodeDao().insert(n);
				ArrayList<RexFile> files = new ArrayList<RexFile>();
				listFiles(nodeDir, nodeId, files);
				DaoProvider.rexFileDao().insertAll(files);
			}
			// Invalidation runs only after all node and file rows are written, so the old pack
			// stays the valid one until then.
			projectDao.invalidateOthers(project);
			zip.delete();
			SdkLogger.info(TAG, "applyUpdate", "资源包更新成功：" + project);
			return true;
		} catch (Exception ex) {
			SdkLogger.warn(TAG, "applyUpdate", "resource manager error", "资源包更新失败：" + ex);
			project.setState(-1);
			DaoProvider.rexProjectDao().save(project);
			return false;
		}
	}

	/**
	 * Recursively collects regular files under dir and flattens subdirectories into one list; a
	 * null listing, for a missing or unreadable directory, ends that branch quietly.
	 */
	private static void listFiles(File dir, long nodeId, ArrayList<RexFile> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File f : children) {
			if (f.isDirectory()) {
				listFiles(f, nodeId, out);
				continue;
			}
			RexFile rf = new RexFile();
			rf.setNodeId(nodeId);
			rf.setName(f.getName());
			rf.setPath(f.getAbsolutePath());
			rf.setValid(true);
			rf.setLastModified(f.lastModified());
			out.add(rf);
		}
	}
}
