/*
 * Maps a campaign with its name, description and validity period to an ORMLite row of the
 * pronutriva_campaign table, on top of Model's id, version and active columns.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A Pronutriva campaign; its from and to dates are kept as the strings the server sends.
 */
@DatabaseTable(tableName = "pronutriva_campaign")
public class PronutrivaCampaign extends Model {

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_FROM_DATE = "from_date";
    public static final String COLUMN_TO_DATE = "to_date";

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String description;

    /**
     * Stored as text, so the database compares these dates as strings; ordering or range queries
     * follow calendar order only if the sent format sorts that way.
     */
    @DatabaseField(columnName = COLUMN_FROM_DATE)
    private String from;

    @DatabaseField(columnName = COLUMN_TO_DATE)
    private String to;

    public PronutrivaCampaign() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
