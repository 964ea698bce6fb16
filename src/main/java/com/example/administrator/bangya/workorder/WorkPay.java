package com.example.administrator.bangya.workorder;

//工单支付: 支付后为 true
public class WorkPay {
    public static boolean ispay;
}
