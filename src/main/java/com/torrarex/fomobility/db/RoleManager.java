/*
 * Maps the role_manager table onto the fields inherited from BaseRoleModule and adds nothing of
 * its own.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "role_manager")
public class RoleManager extends BaseRoleModule {

    public RoleManager() {
        super();
    }

}
