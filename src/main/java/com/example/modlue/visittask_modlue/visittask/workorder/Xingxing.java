package com.example.modlue.visittask_modlue.visittask.workorder;

//评星字段的 extraData: 类型1为3星, 类型2为5星, 其它数字即星数
public class Xingxing {
    public String type;
}
