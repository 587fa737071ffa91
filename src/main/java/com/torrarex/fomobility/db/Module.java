/*
 * Maps the module table; its columns and accessors all come from BaseRoleModule.
 */
package com.torrarex.fomobility.db;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "module")
public class Module extends BaseRoleModule {
}
