/*
 * Pairs an employee with a crop as a row of rel_employee_village. Unlike the Model subclasses, it
 * declares its own generated _id.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "rel_employee_village")
public class RelEmployeeVillage {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_EMPLOYEE = "id_meeting";
    public static final String COLUMN_ID_CROP = "id_crop";

    /**
     * With allowGeneratedIdInsert, an id left at 0 lets the database assign one, while a non-zero
     * id set through the constructor or setId is inserted as given.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, columnName = COLUMN_ID)
    private long id;

    /**
     * Neither reference auto-refreshes, so rows read back carry Employee and Crop objects with
     * only their ids filled. The other fields need a DAO refresh.
     */
    @DatabaseField(foreign = true, columnName = COLUMN_ID_EMPLOYEE)
    private Employee employee;

    @DatabaseField(foreign = true, columnName = COLUMN_ID_CROP)
    private Crop crop;

    public RelEmployeeVillage() {
        super();
    }

    /**
     * Chains to the no-argument constructor first and then sets all three fields.
     */
    public RelEmployeeVillage(long id, Employee employee, Crop crop) {
        this();
        this.id = id;
        this.employee = employee;
        this.crop = crop;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public Crop getCrop() {
        return crop;
    }

    public void setCrop(Crop crop) {
        this.crop = crop;
    }
}
