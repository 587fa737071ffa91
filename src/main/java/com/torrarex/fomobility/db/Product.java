package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "product")
public class Product extends Model {

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PRODUCT_CODE = "product_code";
    public static final String COLUMN_PRODUCT_PRIORITY = "product_priority";

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_PRODUCT_CODE)
    private String code;

    /**
     * Like Crop: a new Product starts at Long.MIN_VALUE until setPriority runs.
     */
    @DatabaseField(columnName = COLUMN_PRODUCT_PRIORITY)
    private Long priority = Long.MIN_VALUE;

    public Product() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getPriority() {
        return priority;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

    /**
     * Same id, same product, so a product read back from JSON matches the stored one in lists.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Product && getId() == ((Product) o).getId();
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getId()).hashCode();
    }
}
