/*
 * Persists the node directories of a rex project in the rex_node table and reads them back per
 * project, ordered by id. insert writes the new row id back into the node so callers can attach
 * file rows to it, and deletion by project goes through the shared DaoProvider helper.
 */
package cn.uc.gamesdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import cn.uc.gamesdk.db.DaoProvider;
import cn.uc.gamesdk.model.rex.RexNode;
import cn.uc.gamesdk.model.rex.RexProject;

public class RexNodeDao {

	private static final String TABLE = "rex_node";

	/** @return 新行的 id，失败时为 -1 */
	public long insert(RexNode n) {
		ContentValues v = new ContentValues();
		v.put("project_id", n.getProjectId());
		v.put("nbr", n.getNbr());
		v.put("valid", n.isValid() ? 1 : 0);
		v.put("last_modified", n.getLastModified());
		// SQLiteDatabase.insert returns -1 on failure, and that value is also stored on the node.
		long id = DaoProvider.db().insert(TABLE, null, v);
		n.setId(id);
		return id;
	}

	public ArrayList<RexNode> findByProject(RexProject p) {
		ArrayList<RexNode> list = new ArrayList<RexNode>();
		Cursor c = DaoProvider.db().query(TABLE, null, "project_id = ?", new String[] { String.valueOf(p.getId()) },
				null, null, "id");
		while (c.moveToNext()) {
			RexNode n = new RexNode();
			n.setId(c.getLong(c.getColumnIndexOrThrow("id")));
			n.setProjectId(c.getLong(c.getColumnIndexOrThrow("project_id")));
			n.setNbr(c.getString(c.getColumnIndexOrThrow("nbr")));
			n.setValid(c.getInt(c.getColumnIndexOrThrow("valid")) == 1);
			n.setLastModified(c.getLong(c.getColumnIndexOrThrow("last_modified")));
			list.add(n);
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
