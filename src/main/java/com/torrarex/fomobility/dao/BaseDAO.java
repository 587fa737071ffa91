/*
 * Provides generic ORMLite data access for any Model class by fetching the DAO for the model's
 * runtime class on each call, then creating, updating, deleting or querying rows. Subclasses reach
 * the same open helper through getDbHelper, and the data methods pass SQLException on to the
 * caller instead of handling it.
 */
package com.torrarex.fomobility.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.torrarex.fomobility.db.Model;

import java.sql.SQLException;
import java.util.List;

public class BaseDAO {
	private OrmLiteSqliteOpenHelper dbHelper;

	public BaseDAO(OrmLiteSqliteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * The raw Dao casts are needed because the DAO type comes from model.getClass() at runtime;
	 * create inserts a new row.
	 */
	public void persist(Model model) throws SQLException {
		((Dao) dbHelper.getDao(model.getClass())).create(model);
	}

	public void persistOrUpdate(Model model) throws SQLException {
		((Dao) dbHelper.getDao(model.getClass())).createOrUpdate(model);
	}

	public <T> T getModelById(Long id, Class<T> clazz) throws SQLException {
		Dao<T, Long> modelDao = dbHelper.getDao(clazz);
		return modelDao.queryForId(id);
	}

	/**
	 * Matches on the resource_id column rather than the primary key and returns the first hit, or
	 * null when nothing matches.
	 */
	public <T> T getModelByResourceId(Long resourceId, Class<T> clazz) throws SQLException {
		Dao<T, Long> modelDao = dbHelper.getDao(clazz);
		QueryBuilder<T, Long> modelQueryBuilder = modelDao.queryBuilder();
		Where<T, Long> where = modelQueryBuilder.where();
		where.eq("resource_id", resourceId);
		modelQueryBuilder.setWhere(where);
		return modelQueryBuilder.queryForFirst();
	}

	public void update(Model model) throws SQLException {
		((Dao) dbHelper.getDao(model.getClass())).update(model);
	}

	/**
	 * With permanentlyDelete false, the row is kept and only its active flag is cleared, so it
	 * drops out of getActiveModelList and getActiveModelListOrderBySequence but still appears in
	 * getAllModelList.
	 */
	public void remove(Model model, boolean permanentlyDelete) throws SQLException {
		Dao modelDao = dbHelper.getDao(model.getClass());
		if (permanentlyDelete) {
			modelDao.delete(model);
		} else {
			model.setActive(false);
			modelDao.update(model);
		}
	}

	public List getAllModelList(Class clazz) throws SQLException {
		Dao<Model, Long> modelDao = getDbHelper().getDao(clazz);
		QueryBuilder<Model, Long> modelQueryBuilder = modelDao.queryBuilder();
		return modelDao.query(modelQueryBuilder.prepare());
	}

	public List getActiveModelList(Class clazz) throws SQLException {
		Dao<Model, Long> modelDao = getDbHelper().getDao(clazz);
		QueryBuilder<Model, Long> modelQueryBuilder = modelDao.queryBuilder();
		modelQueryBuilder.where().eq("active", true);
		return modelDao.query(modelQueryBuilder.prepare());
	}

	/**
	 * Returns only rows with active true, sorted by sequence in ascending order.
	 */
	public List getActiveModelListOrderBySequence(Class clazz) throws SQLException {
		Dao<Model, Long> modelDao = getDbHelper().getDao(clazz);
		QueryBuilder<Model, Long> modelQueryBuilder = modelDao.queryBuilder();
		modelQueryBuilder.where().eq("active", true);
		modelQueryBuilder.orderBy("sequence", true);
		return modelDao.query(modelQueryBuilder.prepare());
	}

	/**
	 * Deletes every row of the table for modelClass while keeping the table itself.
	 */
	public void clear(Class modelClass) throws SQLException {
		TableUtils.clearTable(dbHelper.getConnectionSource(), modelClass);
	}

	public OrmLiteSqliteOpenHelper getDbHelper() {
		return dbHelper;
	}

	public void setDbHelper(OrmLiteSqliteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
}
