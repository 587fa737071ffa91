package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The field officer (the app owner) and the colleagues sent by the server.
 */
@DatabaseTable(tableName = "employee")
public class Employee extends Model {

    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CONTACT = "contact";
    public static final String COLUMN_ID_GEO = "id_geo";
    public static final String COLUMN_IMAGE_PATH = "image_path";

    @DatabaseField(columnName = COLUMN_CODE)
    private String code;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_CONTACT)
    private String contact;

    @DatabaseField(columnName = COLUMN_ID_GEO, foreign = true, foreignAutoRefresh = true)
    private Geo geo;

    /**
     * Like Farmer.image: saving an Employee inserts an Image that has no id yet, and reading an
     * Employee also loads its Image row.
     */
    @DatabaseField(columnName = COLUMN_IMAGE_PATH, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Image image;

    public Employee() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
