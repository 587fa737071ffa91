/*
 * Maps one meeting row: who was met and in which village, the date and time split into separate
 * integer columns, the type, counts, photos and flags. The two related records are stored as
 * foreign ids only, and the crop list lives only in memory, so callers must load both before use.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "meeting")
public class Meeting extends Model {

    public static final String COLUMN_ID_ENTITY_TO_MEET = "id_entity";
    public static final String COLUMN_ID_VILLAGE = "id_village";
    public static final String COLUMN_EVENT_IMAGE = "event_image";
    public static final String COLUMN_ATTENDANCE_IMAGE = "attendance_image";
    public static final String COLUMN_TM_ATTENDED = "tm_attended";
    public static final String COLUMN_ACTIVITY_FEEDBACK = "activityFeedback";

    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_HR = "hr";
    public static final String COLUMN_DAY = "day";
    public static final String COLUMN_MONTH = "month";
    public static final String COLUMN_SECOND = "second";
    public static final String COLUMN_MINUTE = "minute";
    public static final String COLUMN_MEETING_TYPE = "meeting_type";
    public static final String COLUMN_FARMER_COUNT = "farmer_count";
    public static final String COLUMN_AV_VAN = "av_van";

    /**
     * Foreign without auto-refresh: a loaded meeting holds an EntityToMeet with only its id set
     * until it is refreshed through a DAO.
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = COLUMN_ID_ENTITY_TO_MEET)
    private EntityToMeet entityToMeet;
    /**
     * Same as entityToMeet: only the village id is filled on load, so getGeographyName on it
     * returns null until refreshed.
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = COLUMN_ID_VILLAGE)
    private Geo village;
    @DatabaseField(canBeNull = true, columnName = COLUMN_EVENT_IMAGE)
    private String eventImage;
    @DatabaseField(canBeNull = true, columnName = COLUMN_ATTENDANCE_IMAGE)
    private String attendanceImage;
    @DatabaseField(columnName = COLUMN_TM_ATTENDED)
    private Boolean tmAttended;
    /**
     * A primitive int, so a row without feedback reads as 0; the column name is camel case, unlike
     * the others.
     */
    @DatabaseField(columnName = COLUMN_ACTIVITY_FEEDBACK)
    private int activityFeedback;

    /**
     * Each date and time part is its own int column, defaulting to 0 when not set; nothing here
     * checks ranges or combines them.
     */
    @DatabaseField(columnName = COLUMN_YEAR)
    private int year;
    @DatabaseField(columnName = COLUMN_HR)
    private int hr;
    @DatabaseField(columnName = COLUMN_DAY)
    private int day;
    @DatabaseField(columnName = COLUMN_MONTH)
    private int month;
    @DatabaseField(columnName = COLUMN_SECOND)
    private int second;
    @DatabaseField(columnName = COLUMN_MINUTE)
    private int minute;
    @DatabaseField(columnName = COLUMN_MEETING_TYPE)
    private String meetingType;
    /**
     * Boxed, unlike the time parts, so null means the count or flag was never recorded.
     */
    @DatabaseField(columnName = COLUMN_FARMER_COUNT)
    private Integer farmerCount;
    @DatabaseField(columnName = COLUMN_AV_VAN)
    private Boolean avVan;

    /**
     * Not annotated, so ORMLite neither stores nor loads it; it stays null until setCrops is
     * called.
     */
    private List<RelMeetingCrop> crops;

    public Meeting() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    /**
     * Sets hr, day and month only; year, minute and second stay 0, and tmAttended, avVan and the
     * images stay null until their setters run. For example, new Meeting(e, v, 10, 5, 3, type, 40)
     * keeps year at 0 unless setYear follows.
     */
    public Meeting(EntityToMeet entityToMeet, Geo village, int hr, int day, int month, String meetingType, Integer farmerCount) {
        this();
        this.entityToMeet = entityToMeet;
        this.village = village;
        this.hr = hr;
        this.day = day;
        this.month = month;
        this.meetingType = meetingType;
        this.farmerCount = farmerCount;
    }

    /**
     * Reads and writes the id field inherited from Model.
     */
    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Not set by the field constructor, so call this for every new meeting to avoid a stored year
     * of 0.
     */
    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public EntityToMeet getEntityToMeet() {
        return entityToMeet;
    }

    public void setEntityToMeet(EntityToMeet entityToMeet) {
        this.entityToMeet = entityToMeet;
    }

    public Geo getVillage() {
        return village;
    }

    public void setVillage(Geo village) {
        this.village = village;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getDay() {
        return day;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }


    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    public Integer getFarmerCount() {
        return farmerCount;
    }

    public void setFarmerCount(Integer farmerCount) {
        this.farmerCount = farmerCount;
    }

    public Boolean getAvVan() {
        return avVan;
    }

    public void setAvVan(Boolean avVan) {
        this.avVan = avVan;
    }

    public List<RelMeetingCrop> getCrops() {
        return crops;
    }

    public void setCrops(List<RelMeetingCrop> crops) {
        this.crops = crops;
    }

    public String getEventImage() {
        return eventImage;
    }

    public void setEventImage(String eventImage) {
        this.eventImage = eventImage;
    }

    public String getAttendanceImage() {
        return attendanceImage;
    }

    public void setAttendanceImage(String attendanceImage) {
        this.attendanceImage = attendanceImage;
    }

    public Boolean getTmAttended() {
        return tmAttended;
    }

    public void setTmAttended(Boolean tmAttended) {
        this.tmAttended = tmAttended;
    }

    public int getActivityFeedback() {
        return activityFeedback;
    }

    public void setActivityFeedback(int activityFeedback) {
        this.activityFeedback = activityFeedback;
    }
}
