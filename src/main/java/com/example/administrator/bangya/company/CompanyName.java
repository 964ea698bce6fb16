/*
 * Static, mutable company ID and name, with no checks.
 */
package com.example.administrator.bangya.company;

//当前工单所属的公司
public class CompanyName {
    public static String companyid;
    public static String companyname;
}
