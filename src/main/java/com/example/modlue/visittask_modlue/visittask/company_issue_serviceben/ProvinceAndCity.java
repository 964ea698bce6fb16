package com.example.modlue.visittask_modlue.visittask.company_issue_serviceben;

//拜访任务的省市数据
public class ProvinceAndCity {
}
