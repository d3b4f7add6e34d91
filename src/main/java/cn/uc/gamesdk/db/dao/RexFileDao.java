/*
 * Stores and reads the file rows of rex nodes in the rex_file table through the shared database
 * from DaoProvider. insertAll writes a batch in one transaction and copies each file's project id
 * from its node row, which lets deleteByProjectIds remove files by project without a join.
 * findByNode maps a node's rows back into RexFile objects, ordered by id.
 */
package cn.uc.gamesdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import cn.uc.gamesdk.db.DaoProvider;
import cn.uc.gamesdk.model.rex.RexFile;
import cn.uc.gamesdk.model.rex.RexNode;

public class RexFileDao {

	private static final String TABLE = "rex_file";

	/** 文件行同时记下其节点所属的项目，以便按项目删除 */
	public void insertAll(ArrayList<RexFile> files) {
		SQLiteDatabase db = DaoProvider.db();
		db.beginTransaction();
		try {
			for (RexFile f : files) {
				// The subquery looks up project_id from the rex_node row, so that node row must
				// already exist; the node id is bound twice, once for node_id and once for the
				// subquery.
				db.execSQL("INSERT INTO " + TABLE + " (node_id, project_id, name, path, valid, last_modified)"
						+ " VALUES (?, (SELECT project_id FROM rex_node WHERE id = ?), ?, ?, ?, ?)",
						new Object[] { f.getNodeId(), f.getNodeId(), f.getName(), f.getPath(), f.isValid() ? 1 : 0,
								f.getLastModified() });
			}
			// Without this mark, endTransaction rolls back, so an exception on any row discards
			// the whole batch.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<RexFile> findByNode(RexNode n) {
		ArrayList<RexFile> list = new ArrayList<RexFile>();
		Cursor c = DaoProvider.db().query(TABLE, null, "node_id = ?", new String[] { String.valueOf(n.getId()) },
				null, null, "id");
		while (c.moveToNext()) {
			RexFile f = new RexFile();
			f.setId(c.getLong(c.getColumnIndexOrThrow("id")));
			f.setNodeId(c.getLong(c.getColumnIndexOrThrow("node_id")));
			f.setName(c.getString(c.getColumnIndexOrThrow("name")));
			f.setPath(c.getString(c.getColumnIndexOrThrow("path")));
			f.setValid(c.getInt(c.getColumnIndexOrThrow("valid")) == 1);
			f.setLastModified(c.getLong(c.getColumnIndexOrThrow("last_modified")));
			list.add(f);
		}
		c.close();
		return list;
	}

	public void deleteByProjectIds(ArrayList<Long> projectIds) {
		DaoProvider.deleteByProjectIds(TABLE, projectIds);
	}

	public void clearAll() {
		DaoProvider.db().delete(TABLE, null, null);
	}
}
