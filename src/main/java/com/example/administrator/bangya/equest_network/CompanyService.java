/*
 * Static holders for company settings that are shared across screens. Custom_fields fills allInfo.
 */
package com.example.administrator.bangya.equest_network;

import com.example.modlue.visittask_modlue.visittask.company_issue_serviceben.ProvinceAndCity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//登录时取得的公司设置
public class CompanyService {
    public static String function;
    public static ProvinceAndCity provinceAndCity;
    public static AllInfo allInfo;
    // 下拉类自定义字段的选项: 字段名 -> (键 -> 文字)
    public static Map<String, Map<String, String>> customfields = new HashMap<>();

    /**
     * Gson fills this from the JSON object's FreeColumn array, and each element maps to a Column.
     */
    public static class AllInfo {
        public List<Column> FreeColumn;
    }

    public static class Column {
        public String columnType;
        public String columnName;
    }
}
