package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.TableUtils;
import com.torrarex.fomobility.app.FoMobilityApplication;

import java.sql.SQLException;

/**
 * Base of the entities: local generated id (_id), the server's id (resource_id), version and the
 * active flag. Subclass columns come first in a table, then these.
 */
public class Model {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_RESOURCE_ID = "resource_id";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_ACTIVE = "active";

    /**
     * Active until set otherwise (the app never sets it on what it creates); remove(model, false)
     * in BaseDAO clears it.
     */
    @DatabaseField(columnName = COLUMN_ACTIVE, defaultValue = "0")
    private boolean active = true;

    /**
     * Generated on insert while 0; a non-zero id is inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = COLUMN_ID)
    protected long id;

    /**
     * 0 until the server has acknowledged the entity (callers test getResourceId() == 0).
     */
    @DatabaseField(columnName = COLUMN_RESOURCE_ID)
    private Long resourceId = 0L;

    @DatabaseField(columnName = COLUMN_VERSION)
    private int version;

    public Model() {
    }

    public Model(long id) {
        this.id = id;
    }

    public Model(long id, int version) {
        this.id = id;
        this.version = version;
    }

    public Model(int version, long id) {
        this.version = version;
        this.id = id;
    }

    /**
     * Creates the table of the given entity class on the application's database.
     */
    public static void create(Class clazz) throws SQLException {
        TableUtils.createTable(FoMobilityApplication.getDatabase().getConnection(), clazz);
    }

    /**
     * Drops the table of the given entity class; a missing table is ignored.
     */
    public static void drop(Class clazz) throws SQLException {
        TableUtils.dropTable(FoMobilityApplication.getDatabase().getConnection(), clazz, true);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
