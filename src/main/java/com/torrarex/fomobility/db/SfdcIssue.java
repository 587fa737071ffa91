/*
 * Holds one issue case tied to a farmer and a geo id, stored in the sfdc table. It keeps query and
 * sub-query text, crop and products as free text, the case type, priority and date, the foAction
 * text, and nullable flags for resolved and sales lead. Four columns are declared not-null (geoId,
 * farmer, caseDate, casePriority), so an insert missing any of them fails at the database.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sfdc")
public class SfdcIssue extends Model {

    public static final String COLUMN_SUB_QUERY = "sub_query";
    public static final String COLUMN_QUERY = "query";
    public static final String COLUMN_CROP = "crop";
    public static final String COLUMN_PRODUCTS = "products";
    public static final String COLUMN_CASE_TYPE = "case_type";
    public static final String COLUMN_RESOLVED = "resolved";
    public static final String COLUMN_FO_ACTION = "fo_action";
    public static final String COLUMN_ID_GEO = "id_village";
    public static final String COLUMN_ID_FARMER = "id_farmer";
    public static final String COLUMN_CASE_DATE = "case_date";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_SALES_LEAD = "sales_lead";
    /**
     * HIGH, MEDIUM and LOW are priority strings for casePriority. setCasePriority accepts any
     * string, so nothing here limits the column to these three.
     */
    public static final String HIGH = "High";
    public static final String MEDIUM = "Medium";
    public static final String LOW = "Low";

    @DatabaseField(columnName = COLUMN_SUB_QUERY)
    private String subQuery;

    @DatabaseField(columnName = COLUMN_QUERY)
    private String query;

    /**
     * crop and products are plain text columns rather than foreign keys, so they do not follow
     * later changes to Crop or Product rows.
     */
    @DatabaseField(columnName = COLUMN_CROP)
    private String crop;

    @DatabaseField(columnName = COLUMN_PRODUCTS)
    private String products;

    @DatabaseField(columnName = COLUMN_CASE_TYPE)
    private String caseType;

    @DatabaseField(columnName = COLUMN_RESOLVED)
    private Boolean resolved;

    @DatabaseField(columnName = COLUMN_FO_ACTION)
    private String foAction;

    /**
     * geoId is a bare Long stored in the column named by COLUMN_ID_GEO, not a foreign reference.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_ID_GEO)
    private Long geoId;

    /**
     * The farmer is required and auto-refreshed, so reading a case also loads its farmer.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_ID_FARMER, foreign = true, foreignAutoRefresh = true)
    private Farmer farmer;

    @DatabaseField(canBeNull = false, columnName = COLUMN_CASE_DATE)
    private Long caseDate;

    @DatabaseField(canBeNull = false, columnName = COLUMN_PRIORITY)
    private String casePriority;

    @DatabaseField(columnName = COLUMN_SALES_LEAD)
    private Boolean salesLead;

    /**
     * This getter unboxes caseDate, so on an object whose date was never set it throws a
     * NullPointerException instead of returning 0.
     */
    public long getCaseDate() {
        return caseDate;
    }

    public void setCaseDate(long caseDate) {
        this.caseDate = caseDate;
    }

    public String getCasePriority() {
        return casePriority;
    }

    public void setCasePriority(String casePriority) {
        this.casePriority = casePriority;
    }

    public String getCaseType() {
        return caseType;
    }

    public void setCaseType(String caseType) {
        this.caseType = caseType;
    }

    public String getCrop() {
        return crop;
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getSubQuery() {
        return subQuery;
    }

    public void setSubQuery(String subQuery) {
        this.subQuery = subQuery;
    }

    public Boolean getResolved() {
        return resolved;
    }

    public void setResolved(Boolean resolved) {
        this.resolved = resolved;
    }

    public String getFoAction() {
        return foAction;
    }

    public void setFoAction(String foAction) {
        this.foAction = foAction;
    }

    public Farmer getFarmer() {
        return farmer;
    }

    public void setFarmer(Farmer farmer) {
        this.farmer = farmer;
    }

    public Long getGeoId() {
        return geoId;
    }

    public void setGeoId(Long geoId) {
        this.geoId = geoId;
    }

    /**
     * setCaseDate(null) resolves to this Long overload and clears the field, which the not-null
     * column then refuses when the row is saved.
     */
    public void setCaseDate(Long caseDate) {
        this.caseDate = caseDate;
    }

    public Boolean getSalesLead() {
        return salesLead;
    }

    public void setSalesLead(Boolean salesLead) {
        this.salesLead = salesLead;
    }
}
