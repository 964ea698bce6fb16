package com.example.administrator.bangya.workorder;

//工单的商品信息: 改过商品时为 true
public class GoodsInfo {
    public static boolean ist;
}
