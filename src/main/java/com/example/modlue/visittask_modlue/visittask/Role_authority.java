/*
 * Holds the logged-in account's permission flags as strings in one shared instance. The instance
 * is created on the first getInstance call, and every field stays null until it is set.
 */
package com.example.modlue.visittask_modlue.visittask;

//登录账号的权限
public class Role_authority {
    private static Role_authority instance;
    public String role, admin, wholeInfo, addCustomer, lookApwesonInfo, lookGroup, editWholeInfo, editAperson, editGroup;

    public static Role_authority getInstance() {
        if (instance == null) {
            instance = new Role_authority();
        }
        return instance;
    }
}
