/*
 * Process-wide flags; MainActivity reads and clears isFirstLogin.
 */
package com.aldaza.bangwoba.global;

public class Variable {
    public static boolean isFirstLogin;
    public static boolean isConflict;
}
