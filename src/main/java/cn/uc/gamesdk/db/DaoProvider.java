/*
 * Open helper for the UI resource package database, which has tables for projects, nodes and
 * files. The node and file tables refer to projects through project_id, and files refer to nodes
 * through node_id. db() returns a writable database from one shared helper bound to the
 * application context taken from SdkGlobalState. The DAO factories return a new object on every
 * call.
 */
package cn.uc.gamesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import cn.uc.gamesdk.common.SdkGlobalState;
import cn.uc.gamesdk.db.dao.RexFileDao;
import cn.uc.gamesdk.db.dao.RexNodeDao;
import cn.uc.gamesdk.db.dao.RexProjectDao;

/**
 * UI资源包的数据库：资源项目、节点、文件三张表。
 */
public class DaoProvider extends SQLiteOpenHelper {

	private static DaoProvider instance;

	private final Context context;

	private DaoProvider(Context ctx) {
		super(ctx, "ucgamesdk_rex.db", null, 1);
		context = ctx;
	}

	public static synchronized SQLiteDatabase db() {
		// SdkGlobalState.context must be set before the first call. The helper is rebuilt only
		// when the application context object differs from the one it was built with, so within
		// one app it is reused.
		Context ctx = SdkGlobalState.context.getApplicationContext();
		if (instance == null || instance.context != ctx) {
			instance = new DaoProvider(ctx);
		}
		// The database file is opened or created on demand. onCreate runs only when the file is
		// first created.
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, an id is never reused after its row is deleted.
		db.execSQL("CREATE TABLE rex_project (id INTEGER PRIMARY KEY AUTOINCREMENT, nbr TEXT, pack_time TEXT, path TEXT,"
				+ " sd_card INTEGER, valid INTEGER, state INTEGER, last_modified INTEGER, entries TEXT)");
		db.execSQL("CREATE TABLE rex_node (id INTEGER PRIMARY KEY AUTOINCREMENT, project_id INTEGER, nbr TEXT,"
				+ " valid INTEGER, last_modified INTEGER)");
		db.execSQL("CREATE TABLE rex_file (id INTEGER PRIMARY KEY AUTOINCREMENT, node_id INTEGER, project_id INTEGER,"
				+ " name TEXT, path TEXT, valid INTEGER, last_modified INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 删除表中属于这些项目的行，项目 id 以参数传入 */
	public static void deleteByProjectIds(String table, List<Long> projectIds) {
		// An empty list deletes nothing and never touches the database.
		if (projectIds.isEmpty()) {
			return;
		}
		StringBuilder placeholders = new StringBuilder();
		String[] args = new String[projectIds.size()];
		for (int i = 0; i < args.length; i++) {
			// For ids [4, 9], this builds "?,?" and the args {"4", "9"}, so the clause becomes
			// "project_id IN (?,?)".
			placeholders.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(projectIds.get(i));
		}
		db().delete(table, "project_id IN (" + placeholders + ")", args);
	}

	public static RexProjectDao rexProjectDao() {
		return new RexProjectDao();
	}

	public static RexNodeDao rexNodeDao() {
		return new RexNodeDao();
	}

	public static RexFileDao rexFileDao() {
		return new RexFileDao();
	}
}
