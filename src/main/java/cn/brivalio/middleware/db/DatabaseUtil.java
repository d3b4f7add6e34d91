/*
 * Keeps a local SQLite record of platform libraries in a single "resource" table, where id is the
 * primary key and so identifies at most one row. Callers must call open() before fetchResourceById
 * or createResource, because both use the db field that open() sets. close() releases the helper's
 * connection. Rows go in as ContentValues, for example from ResourceTO.getContentValues(), and
 * come back out as ResourceTO objects.
 */
package cn.brivalio.middleware.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.brivalio.middleware.model.ResourceTO;

/**
 * 平台库的本地记录。
 */
public class DatabaseUtil {

	private static final String TABLE = "resource";

	private final SQLiteOpenHelper helper;

	private SQLiteDatabase db;

	public DatabaseUtil(Context ctx) {
		// The helper creates the database file and its table the first time it is opened, at
		// schema version 1.
		helper = new SQLiteOpenHelper(ctx, "brivalio.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, version INTEGER,"
						+ " file_path TEXT, created_date INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/** @return 没有该库的记录时返回 null */
	public ResourceTO fetchResourceById(Long id) {
		// The id is bound as a selection argument rather than being pasted into the SQL text.
		Cursor c = db.query(TABLE, null, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// The returned object takes the id the caller passed in. The other four fields are
			// copied from the first matching row.
			ResourceTO to = new ResourceTO(id);
			to.setName(c.getString(c.getColumnIndexOrThrow("name")));
			to.setVersion(c.getLong(c.getColumnIndexOrThrow("version")));
			to.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
			to.setCreatedDate(c.getLong(c.getColumnIndexOrThrow("created_date")));
			return to;
		} finally {
			// The finally block closes the cursor on every path, including the early null return
			// when no row matches.
			c.close();
		}
	}

	/** 插入或替换 */
	public long createResource(ContentValues values) {
		// With CONFLICT_REPLACE, a row whose id already exists is removed and the new values are
		// inserted, so saving the same id twice leaves a single row. The call returns the new row
		// id, or -1 on error.
		return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
