package cn.uc.gamesdk.util;

import java.io.File;

public class FileUtil {

	/** 删除文件或整个目录 */
	public static void delete(String path) {
		delete(new File(path));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	public static long lastModified(String path) {
		return new File(path).lastModified();
	}
}
