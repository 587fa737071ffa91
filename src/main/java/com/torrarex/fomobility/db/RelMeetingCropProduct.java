/*
 * Ties a product to one meeting crop entry in rel_meeting_crop_product. The field named meeting
 * holds that RelMeetingCrop, not a Meeting.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "rel_meeting_crop_product")
public class RelMeetingCropProduct {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_MEETING_CROP = "id_meeting_crop";
    public static final String COLUMN_ID_PRODUCT = "id_product";

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, columnName = COLUMN_ID)
    protected long id;

    /**
     * Both references are stored as ids without auto-refresh, so after a query the Product and the
     * RelMeetingCrop carry only their ids.
     */
    @DatabaseField(columnName = COLUMN_ID_MEETING_CROP, foreign = true)
    protected RelMeetingCrop meeting;

    @DatabaseField(columnName = COLUMN_ID_PRODUCT, foreign = true)
    private Product product;

    public RelMeetingCropProduct() {
        super();
    }

    /**
     * This constructor leaves id at 0 and meeting null, so call setMeeting before inserting if the
     * row must be linked to a crop entry.
     */
    public RelMeetingCropProduct(Product product) {
        this.product = product;
    }

    public RelMeetingCropProduct(long id, RelMeetingCrop meeting, Product product) {
        this();
        this.id = id;
        this.meeting = meeting;
        this.product = product;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RelMeetingCrop getMeeting() {
        return meeting;
    }

    public void setMeeting(RelMeetingCrop meeting) {
        this.meeting = meeting;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Gives the product's name whenever the object is turned into text. It dereferences product,
     * so calling it on an object without a product throws a NullPointerException.
     */
    @Override
    public String toString() {
        return product.getName();
    }
}
