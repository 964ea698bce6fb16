/*
 * A plain holder with two string fields.
 */
package com.example.modlue.visittask_modlue.visittask.workorder;

//验证码字段存的值: 验证码和验证结果
public class WorkCode {
    public String code;
    public String vrycode;
}
