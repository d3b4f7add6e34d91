/*
 * Plain file helpers: recursive delete, stream copy and modification time.
 */
package cn.uc.gamesdk.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** 删除文件或整个目录 */
	public static void delete(String path) {
		delete(new File(path));
	}

	/**
	 * Children go first because File.delete fails on a non-empty directory; listFiles is null for
	 * a plain file or a missing path, which ends the recursion, and failed deletes are ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** 把输入流余下的内容写入输出流，两者都不关闭 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	public static long lastModified(String path) {
		// File.lastModified gives 0 when the path does not exist.
		return new File(path).lastModified();
	}
}
