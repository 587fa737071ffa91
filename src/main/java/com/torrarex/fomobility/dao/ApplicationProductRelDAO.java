/*
 * Finds the link row between a Pronutriva activity and a product, resolving the product's resource
 * id to its local id first and reusing one query builder made in the constructor.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torrarex.fomobility.db.PronutrivaApplicationProductRel;
import com.torrarex.fomobility.db.PronutrivaProduct;

import java.sql.SQLException;

public class ApplicationProductRelDAO extends BaseDAO {

	private static final String TAG = ApplicationProductRelDAO.class.getSimpleName();
	private Dao<PronutrivaApplicationProductRel, String> dao;
	private QueryBuilder<PronutrivaApplicationProductRel, String> qb;

	public ApplicationProductRelDAO(OrmLiteSqliteOpenHelper dbHelper) {
		super(dbHelper);
		try {
			dao = dbHelper.getDao(PronutrivaApplicationProductRel.class);
			qb = dao.queryBuilder();
		} catch (SQLException e) {
			XLog.Log.e(TAG, e.getMessage(), e);
		}
	}

	public PronutrivaApplicationProductRel getApplicationProductRel(Long activityId, Long productResourceId)
	{
		PronutrivaApplicationProductRel activityPronutrivaApplicationProductRel = null;

		try
		{
			// A new BaseDAO on the same helper does the resource_id lookup; for example, resource
			// id 42 yields the product whose own id is then matched against product_id.
			PronutrivaProduct product = new BaseDAO(getDbHelper()).getModelByResourceId(productResourceId, PronutrivaProduct.class);

			qb.where()
					.eq("pronutriva_activity_id", activityId)
					.and()
					.eq("product_id", product.getId());

			// Returns the first row that matches both ids; a missing product or any query error is
			// logged and gives null.
			activityPronutrivaApplicationProductRel = dao.queryForFirst(qb.prepare());
		}
		catch (Exception e)
		{
			XLog.e("Some error occurred " + e.getMessage(), e);
		}

		return activityPronutrivaApplicationProductRel;
	}

}
