package com.torrarex.fomobility.db;

/**
 * Common base of Module and RoleManager; their tables get the Model columns from here.
 */
public class BaseRoleModule extends Model {

    public BaseRoleModule() {
        super();
    }
}
