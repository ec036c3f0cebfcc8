package com.renvotor.sfs.renvotor;

/** What dashboard loads from the server for the other screens: the notifications and the bus's latest fix. */
public class Config {
    public static String[] notificationsArr_Title;
    public static String[] notificationsArr_Description;
    public static String[] notificationsArr_AddOnDate;
    public static String[] notificationsArr_AddOnDate2;
    public static String[] notificationsArr_AddOnDate3;
    public static String[] notificationsArr_tid;
    public static String speed;
    public static String address;
    public static String lastUpdate;
    public static String vkno;
}
