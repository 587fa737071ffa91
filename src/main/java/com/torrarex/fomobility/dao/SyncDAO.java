/*
 * Tracks pending sync records by data type, request token or data id, and loads the model rows
 * they point to through a BaseDAO. The lookups share one query builder: each sets its where
 * clause, runs the query, then resets the builder so the next call starts without filters. Writes
 * go straight through the DAO, and clear empties the whole table.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.torrarex.fomobility.db.SyncData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyncDAO {

	private static final String LOG_TAG = SyncDAO.class.getSimpleName();

	/**
	 * Used only to load the referenced models by id in getUnsyncedData.
	 */
	private BaseDAO baseDAO;
	private OrmLiteSqliteOpenHelper dbHelper;
	private Dao<SyncData, Long> dao;
	private QueryBuilder<SyncData, Long> queryBuilder;

	public SyncDAO(OrmLiteSqliteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		initialize();
	}

	/**
	 * If getDao throws, the error is logged and dao and queryBuilder stay null.
	 */
	private void initialize() {
		try {
			baseDAO = new BaseDAO(dbHelper);
			dao = dbHelper.getDao(SyncData.class);
			queryBuilder = dao.queryBuilder();
		} catch (SQLException e) {
			XLog.Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	private void resetQueryBuilder() {
		queryBuilder.reset();
	}

	/**
	 * Loads every model of the given data type by its data_id. Returns null, not an empty list,
	 * when no rows match.
	 */
	public <T> List<T> getUnsyncedData(final String dataType, Class<T> clazz) throws SQLException {
		List<SyncData> syncDataList = null;
		List<T> modelList = null;

		Where<SyncData, Long> where = queryBuilder.where();
		where.eq("data_type", dataType);
		// Hands the same Where back to the builder, so the query selects only rows of this data
		// type.
		queryBuilder.setWhere(where);

		syncDataList = dao.query(queryBuilder.prepare());

		if (syncDataList != null && !syncDataList.isEmpty()) {
			modelList = new ArrayList<>();

			// Makes one getModelById call per sync row. The result follows the query's row order,
			// with one entry per row, so two rows with the same data_id load that model twice.
			for(int i = 0; i < syncDataList.size(); i++) {
				long dataId = syncDataList.get(i).getDataId();
				modelList.add(baseDAO.getModelById(dataId, clazz));
			}
		}
		resetQueryBuilder();
		return modelList;
	}

	/**
	 * No where clause is set here, so the count covers every row in the table. This relies on the
	 * previous lookup having reset the builder.
	 */
	public long getCountOfAllUnsyncedData() throws SQLException {
		long count = queryBuilder.countOf();
		queryBuilder.reset();
		return count;
	}

	public long getCountOfAllUnsyncedData(String dataType) throws SQLException {
		Where<SyncData, Long> where = queryBuilder.where();
		where.eq("data_type", dataType);
		queryBuilder.setWhere(where);
		long count = queryBuilder.countOf();

		resetQueryBuilder();
		return count;
	}

	public void persist(SyncData syncData) throws SQLException {
		dao.create(syncData);
	}

	public void update(SyncData syncData) throws SQLException {
		dao.update(syncData);
	}

	public void remove(SyncData syncData) throws SQLException {
		dao.delete(syncData);
	}

	/**
	 * Deletes every row of this data type in one statement, using a fresh delete builder.
	 */
	public void removeByType(String dataType) throws SQLException {

		DeleteBuilder<SyncData, Long> deleteBuilder = dao.deleteBuilder();

		deleteBuilder.where().eq("data_type", dataType);

		deleteBuilder.delete();
		deleteBuilder.reset();
	}

	/**
	 * Matches on request_token alone and returns the first row across all data types, or null.
	 */
	public <T> SyncData getDataRequestToken(String requestToken, Class<T> clazz) throws SQLException {
		SyncData data = null;

		Where<SyncData, Long> where = queryBuilder.where();
		where.eq("request_token", requestToken);

		queryBuilder.setWhere(where);
		data = dao.queryForFirst(queryBuilder.prepare());

		resetQueryBuilder();
		return data;
	}

	/**
	 * Returns the first row that matches both the token and the type, or null.
	 */
	public SyncData getDataByRequestTokenAndType(final String requestToken, final String dataType) throws SQLException {
		SyncData data = null;

		Where<SyncData, Long> where = queryBuilder.where();
		where.eq("request_token", requestToken)
				.and()
				.eq("data_type", dataType);

		queryBuilder.setWhere(where);
		data = dao.queryForFirst(queryBuilder.prepare());
		resetQueryBuilder();

		return data;
	}

	/**
	 * Looks up by primary key, not by data_id.
	 */
	public SyncData getDataById(Long syncDataId) throws SQLException {
		return dao.queryForId(syncDataId);
	}

	/**
	 * The data_id column holds the id of the referenced model, the same value getUnsyncedData
	 * passes to getModelById.
	 */
	public SyncData getDataByDataId(Long dataId) throws SQLException {
		SyncData data = null;

		Where<SyncData, Long> where = queryBuilder.where();
		where.eq("data_id", dataId);

		queryBuilder.setWhere(where);
		data = dao.queryForFirst(queryBuilder.prepare());
		resetQueryBuilder();

		return data;
	}

	public SyncData getDataByDataIdType(Long dataId, String type) throws SQLException {
		SyncData data = null;

		Where<SyncData, Long> where = queryBuilder.where();
		where.eq("data_id", dataId)
				.and()
				.eq("data_type", type);

		queryBuilder.setWhere(where);
		data = dao.queryForFirst(queryBuilder.prepare());
		resetQueryBuilder();

		return data;
	}

	/**
	 * TableUtils.clearTable deletes every row of the SyncData table but keeps the table itself.
	 */
	public void clear() throws SQLException {
		TableUtils.clearTable(dbHelper.getConnectionSource(), SyncData.class);
	}

}
