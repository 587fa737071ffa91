/*
 * Stores, through ORMLite in the beat_plan table, one employee's activity counts for a period that
 * is described by a fortnight type and a month. Six int counters hold demos, one-to-one farmer and
 * retailer contacts, organized and unorganized meetings and field days. Callers can set the
 * counters directly or raise them with the increase methods. Those methods change only the
 * in-memory fields, so a change reaches the table only when the object is saved through a DAO.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "beat_plan")
public class BeatPlan extends Model {
    /**
     * These are codes stored in the fortnight_type column; nothing in this class checks that
     * fortnightType holds one of them.
     */
    public static final int FORTNIGHT_ONE_TYPE = 1;
    public static final int FORTNIGHT_TWO_TYPE = 2;
    public static final int MONTHLY_TYPE = 3;

    /**
     * Several column strings differ from their field names: month maps to month_type, farmerCount
     * to farmer_count and organizedCount to org_meet_count. Raw queries should therefore use these
     * constants.
     */
    public static final String COLUMN_ID_EMPLOYEE = "id_employee";
    public static final String COLUMN_FORTNIGHT_TYPE = "fortnight_type";
    public static final String COLUMN_MONTH = "month_type";
    public static final String COLUMN_DEMO_COUNT = "demo_count";
    public static final String COLUMN_ONE_TO_ONE_FARMER_COUNT = "farmer_count";
    public static final String COLUMN_ONE_TO_ONE_RETAILER_COUNT = "retailer_count";
    public static final String COLUMN_ORG_MEETING_COUNT = "org_meet_count";
    public static final String COLUMN_UNORG_MEETING_COUNT = "unorg_meet_count";
    public static final String COLUMN_FIELD_DAY_COUNT = "field_count";

    /**
     * This is a foreign field without auto refresh. The column stores the employee's id, and an
     * object read back holds an Employee with only its id filled in until it is refreshed.
     */
    @DatabaseField(columnName = COLUMN_ID_EMPLOYEE, foreign = true)
    private Employee employee;

    @DatabaseField(columnName = COLUMN_FORTNIGHT_TYPE)
    private int fortnightType;

    @DatabaseField(columnName = COLUMN_MONTH)
    private int month;

    @DatabaseField(columnName = COLUMN_ONE_TO_ONE_FARMER_COUNT)
    private int farmerCount;

    @DatabaseField(columnName = COLUMN_DEMO_COUNT)
    private int demoCount;

    @DatabaseField(columnName = COLUMN_ORG_MEETING_COUNT)
    private int organizedCount;

    @DatabaseField(columnName = COLUMN_UNORG_MEETING_COUNT)
    private int unorganizedCount;

    @DatabaseField(columnName = COLUMN_FIELD_DAY_COUNT)
    private int fieldCount;

    @DatabaseField(columnName = COLUMN_ONE_TO_ONE_RETAILER_COUNT)
    private int retailerCount;

    public int getFarmerCount() {
        return farmerCount;
    }

    public void setFarmerCount(int farmerCount) {
        this.farmerCount = farmerCount;
    }

    public int getDemoCount() {
        return demoCount;
    }

    public void setDemoCount(int demoCount) {
        this.demoCount = demoCount;
    }

    public int getOrganizedCount() {
        return organizedCount;
    }

    public void setOrganizedCount(int organizedCount) {
        this.organizedCount = organizedCount;
    }

    public int getUnorganizedCount() {
        return unorganizedCount;
    }

    public void setUnorganizedCount(int unorganizedCount) {
        this.unorganizedCount = unorganizedCount;
    }

    public int getFieldCount() {
        return fieldCount;
    }

    public void setFieldCount(int fieldCount) {
        this.fieldCount = fieldCount;
    }

    public int getRetailerCount() {
        return retailerCount;
    }

    public void setRetailerCount(int retailerCount) {
        this.retailerCount = retailerCount;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public int getFortnightType() {
        return fortnightType;
    }

    public void setFortnightType(int fortnightType) {
        this.fortnightType = fortnightType;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Adds one to the in-memory count, so a farmerCount of 4 becomes 5; the beat_plan row keeps 4
     * until the plan is updated through a DAO.
     */
    public void increaseOneToOneFarmerCountByOne() {
        farmerCount += 1;
    }

    public void increaseDemoCountByOne() {
        demoCount += 1;
    }

    public void increaseOrganizedCountByOne() {
        organizedCount += 1;
    }

    public void increaseUnorganizedCountByOne() {
        unorganizedCount += 1;
    }

    public void increaseFieldDayCountByOne() {
        fieldCount += 1;
    }

    public void increaseOneToOneRetailerCountByOne() {
        retailerCount += 1;
    }


}
