/*
 * Holds the CREATE TABLE statements that Database.onCreate executes, each built by joining a table
 * name from Table with column definitions. Every column is TEXT, counts and sizes included, so
 * numbers come back as strings. No table declares a key or constraint, so the schema itself does
 * not reject repeated ids. "if not exists" makes each statement do nothing when its table is
 * already there.
 */
package com.elnerel.bluebox.common.sqlite.table;

public class CreateTable
{
    /**
     * 用户基本信息表
     */
    public static final String CREATE_USER_INFO =
            "create table if not exists " + Table.USER_INFO + " ("
                    + "token" + " TEXT,"
                    + "id" + " TEXT,"
                    + "email" + " TEXT,"
                    + "name" + " TEXT,"
                    + "params" + " TEXT,"
                    + "mobile" + " TEXT,"
                    + "birthday" + " TEXT,"
                    + "avatar_width" + " TEXT,"
                    + "avatar_height" + " TEXT,"
                    + "avatar_url" + " TEXT,"
                    + "baseGender" + " TEXT,"
                    +"omSaleOrderCount"+" TEXT,"
                    +"crmCouponCount"+" TEXT,"
                    +"crmUserLikeMallProductCount"+" TEXT"
                    + ") ";

    /**
     * 用户收货地址
     */
    public static final String CREATE_ADDRESS_CITY =
            "create table if not exists " + Table.ADDRESS_CITY + " ("
            + "province" + " TEXT,"
            + "city" + " TEXT,"
            + "area" + " TEXT,"
            +"id"+" TEXT"
            + ") ";
    /**
     * 接口请求缓存
     */
    public static final String CREATE_LIST_CACHE =
            "create table if not exists " + Table.LIST_COMEFROM + " ("
                    + "jinji" + " TEXT,"
                    + "shesad" + " TEXT,"
                    + "goodthings" + " TEXT,"

                    + "goodlist" + " TEXT,"
                    + "id" + " TEXT"
                    + ") ";
    /**
     * 用户点赞集合
     */
    public static final String CREATE_USER_COLLECTION_JINJI="create table if not exists "+Table.UserCollectionJinJi+" ("
            +"id"+" TEXT,"
            +"islike"+" TEXT"
            +") ";

    /**
     * The three like tables share one layout of an id and an islike flag and differ only in their
     * table name.
     */
    public static final String CREATE_USER_COLLECTION_SHESAID="create table if not exists "+Table.UserCollectionSheSaid+" ("
            +"id"+" TEXT,"
            +"islike"+" TEXT"
            +") ";

    public static final String CREATE_USER_COLLECTION_MEIWU="create table if not exists "+Table.UserCollectionMeiWu+" ("
            +"id"+" TEXT,"
            +"islike"+" TEXT"
            +") ";

}
