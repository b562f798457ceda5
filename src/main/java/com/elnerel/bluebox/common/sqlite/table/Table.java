/*
 * Names the SQLite tables; CreateTable builds its statements from these constants, so changing a
 * value here changes which table gets created.
 */
package com.elnerel.bluebox.common.sqlite.table;

public class Table {
    /**
     * 用户基本信息表
     * */
    public static final String USER_INFO = "user_info";
    /**
     * 地址城市表
     * */
    public static final String ADDRESS_CITY = "address_city";
    /**
     * 列表缓存表
     * */
    public static final String LIST_COMEFROM = "listfrom";
    /**
     * 用户点赞集合表_津津
     * */
    public static final String UserCollectionJinJi="jinjicollection";
    /**
     * 用户点赞集合表_她说
     * */
    public static final String UserCollectionSheSaid="shesaidcollection";
    /**
     * 用户点赞集合表_美物
     * */
    public static final String UserCollectionMeiWu="meiwucollection";

}
