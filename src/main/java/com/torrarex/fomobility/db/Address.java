/*
 * Maps a postal address, two lines and a zip code, to an ORMLite row of the address table, on top
 * of Model's id, version and active columns. A Location saves it along with itself.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "address")
public class Address extends Model {

    /**
     * These constants feed the annotations below, so changing one renames the stored column, and
     * queries can use the same names.
     */
    public static final String COLUMN_ADDRESS_LINE_1 = "address_line_1";
    public static final String COLUMN_ADDRESS_LINE_2 = "address_line_2";
    public static final String COLUMN_ZIPCODE = "zipcode";

    @DatabaseField(columnName = COLUMN_ADDRESS_LINE_1)
    private String addressLine1;

    @DatabaseField(columnName = COLUMN_ADDRESS_LINE_2)
    private String addressLine2;

    @DatabaseField(columnName = COLUMN_ZIPCODE)
    private String zipcode;

    public Address() {
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
