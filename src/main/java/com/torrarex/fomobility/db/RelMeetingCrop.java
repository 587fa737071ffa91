/*
 * Records one crop discussed at a meeting together with its acreage, as a row of rel_meeting_crop.
 * RelFarmerCrop and RelMeetingCropProduct rows point back to these rows by id. The products list
 * is a plain in-memory field that callers fill themselves.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "rel_meeting_crop")
public class RelMeetingCrop {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_MEETING = "id_meeting";
    public static final String COLUMN_ID_CROP = "id_crop";
    public static final String COLUMN_ACRE = "acre";

    /**
     * An id of 0 lets the database generate one on insert, and a non-zero id is inserted as given
     * because of allowGeneratedIdInsert.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, columnName = COLUMN_ID)
    protected long id;

    /**
     * The meeting and the crop are stored as ids without auto-refresh, so objects read back hold
     * only those ids.
     */
    @DatabaseField(columnName = COLUMN_ID_MEETING, foreign = true)
    protected Meeting meeting;

    @DatabaseField(columnName = COLUMN_ID_CROP, foreign = true)
    private Crop crop;

    @DatabaseField(columnName = COLUMN_ACRE)
    private double acre;

    /**
     * This field is not annotated, so ORMLite neither saves nor loads it. It stays null on a fresh
     * or queried object until setProducts is called.
     */
    private List<RelMeetingCropProduct> products;

    public RelMeetingCrop() {
    }

    public RelMeetingCrop(long id, Meeting meeting, Crop crop, double acre) {
        this();
        this.id = id;
        this.meeting = meeting;
        this.crop = crop;
        this.acre = acre;
    }

    /**
     * This constructor leaves id at 0 and meeting null, so the row gets a generated id on insert
     * and needs setMeeting before it is tied to a meeting.
     */
    public RelMeetingCrop(Crop crop, double acre) {
        this();
        this.crop = crop;
        this.acre = acre;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Meeting getMeeting() {
        return meeting;
    }

    public void setMeeting(Meeting meeting) {
        this.meeting = meeting;
    }

    public Crop getCrop() {
        return crop;
    }

    public void setCrop(Crop crop) {
        this.crop = crop;
    }

    public double getAcre() {
        return acre;
    }

    public void setAcre(double acre) {
        this.acre = acre;
    }

    public List<RelMeetingCropProduct> getProducts() {
        return products;
    }

    public void setProducts(List<RelMeetingCropProduct> products) {
        this.products = products;
    }
}
