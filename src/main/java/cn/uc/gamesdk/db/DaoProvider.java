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
		Context ctx = SdkGlobalState.context.getApplicationContext();
		if (instance == null || instance.context != ctx) {
			instance = new DaoProvider(ctx);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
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

	/** 生成 "?,?,?" 形式的参数占位 */
	public static String placeholders(List<?> values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	public static String[] args(List<?> values) {
		String[] a = new String[values.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = String.valueOf(values.get(i));
		}
		return a;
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
