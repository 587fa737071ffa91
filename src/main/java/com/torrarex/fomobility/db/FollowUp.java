/*
 * Maps one follow_up row through ORMLite annotations and links it to a Meeting, a Geo and,
 * optionally, an earlier FollowUp, so follow-ups can form a chain. The constants supply the column
 * names used in the annotations, and activityFeedback matches the column that FoMobilityDatabase
 * adds to follow_up in upgrade step 7.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "follow_up")
public class FollowUp extends Model {

    public static final String COLUMN_FEEDBACK = "feedback";
    public static final String COLUMN_ACTIVITY_FEEDBACK = "activityFeedback";
    public static final String COLUMN_FOLLOW_UP_TIME = "follow_up_time";
    public static final String COLUMN_IMAGE_URI = "image_uri";
    public static final String COLUMN_ID_GEO = "id_geo";
    public static final String COLUMN_COMPLETE = "complete";
    public static final String COLUMN_ID_FOLLOW_UP = "id_prev_follow_up";
    public static final String COLUMN_ID_DEMO = "id_demo";
    public static final String COLUMN_NO_OF_FOLLOW_UP = "no_follow_up";
    public static final String COLUMN_TM_ATTENDED = "tm_attended";

    /**
     * A foreign field stores only the related Meeting's id in id_demo; without foreignAutoRefresh,
     * ORMLite fills only that id on read, so other fields need a refresh before use.
     */
    @DatabaseField(columnName = COLUMN_ID_DEMO, canBeNull = true, foreign = true)
    private Meeting demo;

    @DatabaseField(columnName = COLUMN_IMAGE_URI)
    private String imageURI;

    @DatabaseField(columnName = COLUMN_FOLLOW_UP_TIME)
    private long followUpTime;

    @DatabaseField(columnName = COLUMN_ID_GEO, canBeNull = true, foreign = true)
    private Geo geo;

    /**
     * A primitive int starts at 0 on a new object, whereas complete and tmAttended are Boolean and
     * can hold null.
     */
    @DatabaseField(columnName = COLUMN_FEEDBACK)
    private int feedback;

    @DatabaseField(columnName = COLUMN_ACTIVITY_FEEDBACK)
    private int activityFeedback;

    @DatabaseField(columnName = COLUMN_COMPLETE , canBeNull = true)
    private Boolean complete;

    /**
     * Self-reference to another follow_up row by its id; canBeNull allows a follow-up that has no
     * predecessor.
     */
    @DatabaseField(columnName = COLUMN_ID_FOLLOW_UP, canBeNull = true, foreign = true)
    private FollowUp prevFollowUp;

    @DatabaseField(columnName = COLUMN_TM_ATTENDED)
    private Boolean tmAttended;

    public Meeting getDemo() {
        return demo;
    }

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public FollowUp() {
        super();
    }

    public FollowUp getPrevFollowUp() {
        return prevFollowUp;
    }

    public void setPrevFollowUp(FollowUp prevFollowUp) {
        this.prevFollowUp = prevFollowUp;
    }

    public void setDemo(Meeting demo) {
        this.demo = demo;
    }

    public String getImageURI() {
        return imageURI;
    }

    public void setImageURI(String imageURI) {
        this.imageURI = imageURI;
    }

    public long getFollowUpTime() {
        return followUpTime;
    }

    public void setFollowUpTime(long followUpTime) {
        this.followUpTime = followUpTime;
    }

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public int getFeedback() {
        return feedback;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public Boolean getComplete() {
        return complete;
    }

    public void setComplete(Boolean complete) {
        this.complete = complete;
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
