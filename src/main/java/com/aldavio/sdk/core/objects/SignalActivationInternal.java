/*
 * Stores and queries activation rows in the activation table through ORMLite. Each static helper
 * gets the shared DatabaseHelper, takes its activation DAO, runs one query, insert or delete, and
 * calls DatabaseHelper.release() on every path, even when get() returned null. Some reads use the
 * query builder (active rows, latest sequence number); the others use raw SQL whose ? placeholders
 * are bound to string arguments in order. Failures are logged at debug level and replaced by a
 * fallback value (empty list, null, -1 or 0, depending on the method), so callers must check for
 * that value instead of catching exceptions.
 */
package com.aldavio.sdk.core.objects;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static helpers; TABLE_NAME in the raw SQL resolves to the inherited activation table
 * name.
 */
public class SignalActivationInternal extends SignalActivation {


	private static final String TAG = SignalActivationInternal.class
			.getSimpleName();
	
	public static List<SignalActivation> activeActivations() {

		DatabaseHelper databaseHelper = DatabaseHelper.get();

		try {
			if (databaseHelper == null)
				return Collections.emptyList();

			Dao<SignalActivation, Long> dao = databaseHelper
					.getActivationDao();

			QueryBuilder<SignalActivation, Long> queryBuilder = dao
					.queryBuilder();

			// One timestamp is used for both bounds, so a row matches when startDate <= now <=
			// endDate, the same test SignalActivation.isActive() applies.
			Long start = System.currentTimeMillis();

			Where<SignalActivation, Long> where = queryBuilder.where();

			where.and(where.le("startDate", start),
					where.ge("endDate", start));

			// false sorts descending, so the activation that started most recently comes first.
			queryBuilder.orderBy("startDate", false);

			List<SignalActivation> results = queryBuilder.query();

			if (results == null) {
				return Collections.emptyList();
			}

			return results;

		} catch (Exception e) {
			Log.d(TAG, "Failed to get activations", e);
		} finally {
			// Runs after the early return inside the try too, so the null-helper path also
			// releases.
			DatabaseHelper.release();
		}

		// Reached only after an exception; this method never returns null.
		return Collections.emptyList();

	}

	public static List<Long> campaignsSince(Long start) {
		DatabaseHelper databaseHelper = DatabaseHelper.get();

		// release() is called even though get() gave nothing, keeping each get() paired with a
		// release().
		if (databaseHelper == null) {
			DatabaseHelper.release();
			return null;
		}

		try {
			Dao<SignalActivation, Long> dao = databaseHelper
					.getActivationDao();

			List<Long> campaigns = new ArrayList<Long>();

			StringBuilder str = new StringBuilder();
			str.append("SELECT distinct programParentId FROM ");
			str.append(TABLE_NAME);
			str.append(" ");
			// The programParentId >= 0 filter drops negative parent IDs: rows with parents 7, 7,
			// -1 since start give the list [7].
			str.append("WHERE startDate >= ? AND programParentId >= 0");

			// A null start throws on toString() inside the try, so the method returns null.
			GenericRawResults<String[]> results = dao.queryRaw(str.toString(),
					start.toString());

			// Each raw row is a one-column String array that is parsed back to a Long.
			for (String[] result : results.getResults()) {
				campaigns.add(Long.valueOf(result[0]));
			}

			return campaigns;

		} catch (Exception e) {
			Log.d(TAG, "Failed to get campaigns", e);
		} finally {
			DatabaseHelper.release();
		}

		return null;
	}

	public static void deleteAll() {

		DatabaseHelper databaseHelper = DatabaseHelper.get();

		if (databaseHelper == null) {
			DatabaseHelper.release();
			return;
		}

		try {
			Dao<SignalActivation, Long> dao = databaseHelper
					.getActivationDao();

			DeleteBuilder<SignalActivation, Long> queryBuilder = dao
					.deleteBuilder();

			// The delete builder has no where clause, so every activation row is removed.
			dao.delete(queryBuilder.prepare());

		} catch (Exception e) {
			Log.d(TAG, "Failed to create activation rule", e);
		} finally {
			DatabaseHelper.release();
		}

	}

	public static void insertIntoDatabase(SignalActivation activation) {
		DatabaseHelper databaseHelper = DatabaseHelper.get();

		if (databaseHelper == null) {
			DatabaseHelper.release();
			return;
		}

		try {
			Dao<SignalActivation, Long> dao = databaseHelper
					.getActivationDao();

			// An insert failure is only logged; the caller gets no signal that the row was not
			// stored.
			dao.create(activation);

		} catch (Exception e) {
			Log.d(TAG, "Failed to create activation", e);
		} finally {
			DatabaseHelper.release();
		}

	}

	public static int lastActivatedSequenceNumberForProgramId(
			final long programId) {

		DatabaseHelper databaseHelper = DatabaseHelper.get();

		List<SignalActivation> results = null;
		try {
			if (databaseHelper == null)
				return -1;

			Dao<SignalActivation, Long> dao = databaseHelper
					.getActivationDao();

			QueryBuilder<SignalActivation, Long> queryBuilder = dao
					.queryBuilder();

			Where<SignalActivation, Long> where = queryBuilder.where();

			where.eq("programId", programId);

			// With limit(1) this keeps only the latest start: rows (startDate 100, seq 3) and
			// (200, seq 5) give 5.
			queryBuilder.orderBy("startDate", false);

			queryBuilder.limit(1);

			results = queryBuilder.query();

		} catch (Exception e) {
			Log.d(TAG, "Failed to get activations", e);
		} finally {

			DatabaseHelper.release();
		}

		// -1 covers no matching row, no helper and a failed query alike.
		if (results == null || results.size() <= 0) {
			return -1;
		}

		return results.get(0).getSequenceNumber();
	}

	public static Long numberOfActivationsForProgramIdSince(
			Long programId, Long time, String type) {
		DatabaseHelper databaseHelper = DatabaseHelper.get();

		if (databaseHelper == null) {
			DatabaseHelper.release();
			return null;
		}

		try {
			Dao<SignalActivation, Long> dao = databaseHelper
					.getActivationDao();

			StringBuilder str = new StringBuilder();
			str.append("SELECT count(*) FROM ");
			str.append(TABLE_NAME);
			str.append(" ");
			str.append("WHERE startDate >= ? and programId = ? and contentType = ?");

			// Arguments follow the placeholder order: time, programId, then type.
			GenericRawResults<String[]> results = dao.queryRaw(str.toString(),
					time.toString(), programId.toString(), type);

			// count(*) always yields exactly one row, so get(0) exists when the query succeeds.
			return Long.valueOf(results.getResults().get(0)[0]);

		} catch (Exception e) {
			Log.d(TAG, "Failed to get activations", e);
		} finally {
			DatabaseHelper.release();
		}

		return null;

	}

	public static Long numberOfActivationsSince(Long time, String type) {
		DatabaseHelper databaseHelper = DatabaseHelper.get();

		if (databaseHelper == null) {
			DatabaseHelper.release();
			return null;
		}

		try {
			Dao<SignalActivation, Long> dao = databaseHelper
					.getActivationDao();

			StringBuilder str = new StringBuilder();
			str.append("SELECT count(*) FROM ");
			str.append(TABLE_NAME);
			str.append(" ");
			str.append("WHERE startDate >= ? and contentType = ?");

			GenericRawResults<String[]> results = dao.queryRaw(str.toString(),
					time.toString(), type);

			return Long.valueOf(results.getResults().get(0)[0]);

		} catch (Exception e) {
			Log.d(TAG, "Failed to get activations", e);
		} finally {
			DatabaseHelper.release();
		}

		return null;

	}

	public static long numberOfActiveActivationsForContentId(
			Long contentId) {
		DatabaseHelper databaseHelper = DatabaseHelper.get();

		if (databaseHelper == null) {
			DatabaseHelper.release();
			return 0;
		}

		try {
			Dao<SignalActivation, Long> dao = databaseHelper
					.getActivationDao();

			Long now = System.currentTimeMillis();

			StringBuilder str = new StringBuilder();
			str.append("SELECT count(*) FROM ");
			str.append(TABLE_NAME);
			str.append(" ");
			str.append("WHERE startDate <= ? and endDate >= ? and contentId = ?");

			// The current time is bound twice, once for each of the two time placeholders.
			GenericRawResults<String[]> results = dao.queryRaw(str.toString(),
					now.toString(), now.toString(), contentId.toString());

			return Long.valueOf(results.getResults().get(0)[0]);

		} catch (Exception e) {
			Log.d(TAG, "Failed to get activations", e);
		} finally {
			DatabaseHelper.release();
		}

		// Failure also returns 0, so callers cannot tell an error from no active activations.
		return 0;
	}

	public static Long numberOfCampaignsSince(Long time) {
		DatabaseHelper databaseHelper = DatabaseHelper.get();

		if (databaseHelper == null) {
			DatabaseHelper.release();
			return null;
		}

		try {
			Dao<SignalActivation, Long> dao = databaseHelper
					.getActivationDao();

			StringBuilder str = new StringBuilder();
			// Unlike campaignsSince, there is no programParentId >= 0 filter here, so negative
			// parent IDs are counted too.
			str.append("SELECT count(distinct programParentId) FROM ");
			str.append(TABLE_NAME);
			str.append(" ");
			str.append("WHERE startDate >= ?");

			GenericRawResults<String[]> results = dao.queryRaw(str.toString(),
					time.toString());

			return Long.valueOf(results.getResults().get(0)[0]);

		} catch (Exception e) {
			Log.d(TAG, "Failed to get campaigns", e);
		} finally {
			DatabaseHelper.release();
		}

		return null;

	}

}
