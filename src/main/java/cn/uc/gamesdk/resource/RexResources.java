/*
 * Locates rex pack files: the default pack shipped in assets under ucrex, the rex root in internal
 * or external files storage, each pack's unpacked directory and downloaded zip, and page entry
 * paths. currentProject caches the valid project for the current storage; refreshState reloads it
 * from the database and resolvePath reads it, both synchronized on the class. parseDescriptor
 * turns a project.json stream into a RexProject with its node names.
 */
package cn.uc.gamesdk.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.uc.gamesdk.common.SdkGlobalState;
import cn.uc.gamesdk.db.DaoProvider;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.model.rex.RexNode;
import cn.uc.gamesdk.model.rex.RexProject;

/**
 * UI资源包的位置：assets 中的默认资源包（ucrex/编号/project.json 描述），及其拷贝或解压后的目录。
 */
public class RexResources {

	private static final String TAG = "RexResources";

	public static final String ASSET_ROOT = "ucrex";

	public static final String DESCRIPTOR = "project.json";

	private static RexProject currentProject;

	/** 读取资源包描述：编号、打包时间、节点目录、页面入口 */
	static RexProject parseDescriptor(InputStream in) throws Exception {
		// The \A delimiter makes next return the whole stream as one token; an empty stream gives
		// an empty string, which the JSON parser rejects with an exception.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		JSONObject json = new JSONObject(s.hasNext() ? s.next() : "");
		in.close();
		RexProject p = new RexProject();
		p.setNbr(json.getString("nbr"));
		p.setPackTime(json.getString("packTime"));
		// The pack's relative path is its nbr, which matches the directory that destinationPath
		// builds.
		p.setPath(p.getNbr());
		p.setEntries(json.getJSONObject("entries").toString());
		JSONArray nodes = json.getJSONArray("nodes");
		ArrayList<RexNode> list = new ArrayList<RexNode>();
		for (int i = 0; i < nodes.length(); i++) {
			RexNode n = new RexNode();
			n.setNbr(nodes.getString(i));
			list.add(n);
		}
		p.setNodes(list);
		return p;
	}

	public static RexProject getDefaultProject() {
		try {
			// Some asset managers list nested paths ("1/n1/login.html"): the pack folder is the first part
			String nbr = SdkGlobalState.context.getAssets().list(ASSET_ROOT)[0].split("/")[0];
			// Only the first listed folder is used; any failure, including an empty listing, is
			// logged and gives null.
			return parseDescriptor(SdkGlobalState.context.getAssets().open(assetFolderName(nbr) + "/" + DESCRIPTOR));
		} catch (Exception e) {
			SdkLogger.error(TAG, "getDefaultProject", "读取默认资源包失败：" + e);
			return null;
		}
	}

	public static String assetFolderName(String nbr) {
		return ASSET_ROOT + "/" + nbr;
	}

	public static File root(boolean sdCard) {
		File base = sdCard ? SdkGlobalState.context.getExternalFilesDir(null) : SdkGlobalState.context.getFilesDir();
		return new File(base, ASSET_ROOT);
	}

	public static String destinationPath(String nbr, boolean sdCard) {
		return new File(root(sdCard), nbr).getAbsolutePath();
	}

	/** 下载的资源包文件 */
	public static File zipFile(String nbr, boolean sdCard) {
		return new File(root(sdCard), nbr + ".zip");
	}

	/** 重新读取当前有效的资源项目 */
	public static synchronized void refreshState() {
		currentProject = DaoProvider.rexProjectDao().findValid(SdkGlobalState.usingSDCard);
	}

	/**
	 * 当前项目的页面入口得到该页面的绝对路径，其它名字按资源根目录下的路径处理。
	 */
	public static synchronized String resolvePath(String name) {
		try {
			if (currentProject != null) {
				// optString with a null fallback lets a missing key fall through to the
				// root-relative path. Example: with entries {"login":"n1/login.html"}, the name
				// login resolves to root/nbr/n1/login.html.
				String entry = new JSONObject(currentProject.getEntries()).optString(name, null);
				if (entry != null) {
					return new File(destinationPath(currentProject.getPath(), currentProject.isSdCard()), entry).getAbsolutePath();
				}
			}
		} catch (Exception e) {
			SdkLogger.warn(TAG, "resolvePath", "页面入口格式错误：" + e);
		}
		return new File(root(SdkGlobalState.usingSDCard), name).getAbsolutePath();
	}

	/** @return 文件不存在时返回 null */
	public static InputStream openFile(String path) {
		try {
			File f = new File(path);
			// A directory or a missing path returns null, and so does a failure to open.
			return f.isFile() ? new FileInputStream(f) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
