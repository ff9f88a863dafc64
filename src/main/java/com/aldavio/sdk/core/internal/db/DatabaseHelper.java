package com.aldavio.sdk.core.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalEvent;
import com.aldavio.sdk.core.objects.SignalLocation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The SDK's database (activation rules, activations, analytics events, locations) over ORMLite.
 * Callers pair each {@link #get()} with a {@link #release()}; the helper stays open while the SDK's context lives.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "sonic.db";
    private static final int DATABASE_VERSION = 1;
    private static final Class<?>[] TABLES = {SignalActivationRule.class, SignalActivation.class, SignalEvent.class, SignalLocation.class};

    private static DatabaseHelper gInstance = null;

    private final Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * @return the helper of the SDK's context, or null when the SDK has no context yet
     */
    public static synchronized DatabaseHelper get() {
        Context context = SignalInternal.getInternal().getContext();
        if (context == null) {
            return null;
        }
        context = context.getApplicationContext();
        if (gInstance == null || gInstance.mContext != context) {
            gInstance = new DatabaseHelper(context);
        }
        return gInstance;
    }

    public static void release() {
        // the shared helper stays open: nothing to give back
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<SignalActivation, Long> getActivationDao() throws SQLException {
        return getDao(SignalActivation.class);
    }

    public Dao<SignalActivationRule, Long> getActivationRuleDao() throws SQLException {
        return getDao(SignalActivationRule.class);
    }

    public Dao<SignalEvent, Long> getEventDao() throws SQLException {
        return getDao(SignalEvent.class);
    }
}
