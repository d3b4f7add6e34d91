/*
 * Copies a folder from the app's assets to a directory on disk, recursing into subfolders and
 * calling back with each written file; any failure is logged and reported as false.
 */
package cn.uc.gamesdk.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.uc.gamesdk.log.SdkLogger;

public class SdkStartupHelper {

	/**
	 * 递归拷贝 assets 中的目录，每拷贝一个文件回调一次。
	 * 
	 * @return 失败时返回 false
	 */
	public static boolean copyAssetFolder(AssetManager assets, String folder, String dst, ItemCallback<File> callback) {
		try {
			String[] names = assets.list(folder);
			// An empty listing, which the asset manager gives for a plain file or a missing
			// folder, counts as failure.
			if (names == null || names.length == 0) {
				return false;
			}
			new File(dst).mkdirs();
			for (String name : names) {
				String src = folder + "/" + name;
				String[] sub = assets.list(src);
				// An entry is treated as a folder only if listing it yields names; a failing
				// subfolder stops the whole copy and leaves the files already written in place.
				if (sub != null && sub.length > 0) {
					if (!copyAssetFolder(assets, src, dst + File.separator + name, callback)) {
						return false;
					}
					continue;
				}
				File out = new File(dst, name);
				InputStream in = assets.open(src);
				OutputStream os = new FileOutputStream(out);
				FileUtil.copy(in, os);
				os.close();
				in.close();
				callback.onItem(out);
			}
			return true;
		} catch (Exception e) {
			SdkLogger.warn("SdkStartupHelper", "copyAssetFolder", "拷贝失败：" + folder + "，" + e);
			return false;
		}
	}
}
