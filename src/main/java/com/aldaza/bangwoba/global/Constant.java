/*
 * Static, mutable holders for the signed-in account's name, password, agent ID and service ID.
 */
package com.aldaza.bangwoba.global;

public class Constant {
    public static String USER_NAME;
    public static String PASS_WORD;
    public static String AGENT_ID;
    public static String SERVICE_ID;
}
