/*
 * Reads and writes rex project rows, the resource packs, in rex_project. Every lookup goes through
 * query, which orders by id descending, so a limit of one yields the most recently inserted
 * matching row. save inserts or updates depending on whether the project already has a positive
 * id, and invalidateOthers clears the valid flag on the other rows of the same storage.
 */
package cn.uc.gamesdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import cn.uc.gamesdk.db.DaoProvider;
import cn.uc.gamesdk.model.rex.RexProject;

public class RexProjectDao {

	private static final String TABLE = "rex_project";

	/**
	 * Shared row mapper: where, args and limit go straight to SQLiteDatabase.query, and a null
	 * limit returns all rows. Integer flags become booleans by comparing with 1.
	 */
	private static ArrayList<RexProject> query(String where, String[] args, String limit) {
		ArrayList<RexProject> list = new ArrayList<RexProject>();
		Cursor c = DaoProvider.db().query(TABLE, null, where, args, null, null, "id DESC", limit);
		while (c.moveToNext()) {
			RexProject p = new RexProject();
			p.setId(c.getLong(c.getColumnIndexOrThrow("id")));
			p.setNbr(c.getString(c.getColumnIndexOrThrow("nbr")));
			p.setPackTime(c.getString(c.getColumnIndexOrThrow("pack_time")));
			p.setPath(c.getString(c.getColumnIndexOrThrow("path")));
			p.setSdCard(c.getInt(c.getColumnIndexOrThrow("sd_card")) == 1);
			p.setValid(c.getInt(c.getColumnIndexOrThrow("valid")) == 1);
			p.setState(c.getInt(c.getColumnIndexOrThrow("state")));
			p.setLastModified(c.getLong(c.getColumnIndexOrThrow("last_modified")));
			p.setEntries(c.getString(c.getColumnIndexOrThrow("entries")));
			list.add(p);
		}
		c.close();
		return list;
	}

	private static RexProject first(ArrayList<RexProject> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/** 该存储上最新的有效资源项目 */
	public RexProject findValid(boolean sdCard) {
		// sdCard is bound as the string 1 or 0 to match the stored integer flag; with no matching
		// row, first returns null.
		return first(query("valid = 1 AND sd_card = ?", new String[] { sdCard ? "1" : "0" }, "1"));
	}

	/** 最新的已下载待更新的资源项目 */
	public RexProject findPendingUpdate() {
		return first(query("state = 0", null, "1"));
	}

	public ArrayList<RexProject> listProjects(boolean sdCard) {
		return query("sd_card = ?", new String[] { sdCard ? "1" : "0" }, null);
	}

	/** 新项目插入并取得 id，已有 id 的更新 */
	public void save(RexProject p) {
		ContentValues v = new ContentValues();
		v.put("nbr", p.getNbr());
		v.put("pack_time", p.getPackTime());
		v.put("path", p.getPath());
		v.put("sd_card", p.isSdCard() ? 1 : 0);
		v.put("valid", p.isValid() ? 1 : 0);
		v.put("state", p.getState());
		v.put("last_modified", p.getLastModified());
		v.put("entries", p.getEntries());
		// New projects carry the model default id of -1, so they take the insert branch and
		// receive the new row id, or -1 if the insert fails.
		if (p.getId() > 0) {
			DaoProvider.db().update(TABLE, v, "id = ?", new String[] { String.valueOf(p.getId()) });
		} else {
			p.setId(DaoProvider.db().insert(TABLE, null, v));
		}
	}

	/** 使该存储上的其它项目失效 */
	public void invalidateOthers(RexProject p) {
		ContentValues v = new ContentValues();
		v.put("valid", 0);
		// Example: with project 7 on internal storage, this sets valid to 0 on every
		// internal-storage row except id 7; rows on the other storage are untouched.
		DaoProvider.db().update(TABLE, v, "sd_card = ? AND id <> ?",
				new String[] { p.isSdCard() ? "1" : "0", String.valueOf(p.getId()) });
	}

	public void clearAll() {
		DaoProvider.db().delete(TABLE, null, null);
	}
}
