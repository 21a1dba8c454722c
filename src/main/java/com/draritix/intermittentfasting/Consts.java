/*
 * String constants shared across the app: date and time patterns, JSON and settings keys, status
 * message codes, and the names of stored files and their folder.
 */
package com.draritix.intermittentfasting;

public class Consts {



    public static final String CmdClose = "<Close>";

    public static final String CmdEnd = "<-.end.->";
    public static final String CmdStart = "<.s.>";
    public static final String CmdTest = "<test>";

    public static final String ServerIp = "203.0.113.13";

    public static final String SubscribeTopic = "ifasting";

    public static final String PushMsgForAll = "PushMsgForAll";


    /** data type of star time (yyyy-MM-dd_HH:mm:ss) **/
    public static final String TimeFormat = "yyyy-MM-dd_HH:mm:ss";
    /** data type of star time (yyyy-MM-dd) **/
    public static final String DayTimeFormat = "yyyy-MM-dd";
    /** data type of star time (HH:mm:ss) **/
    public static final String HrMinTimeFormat = "HH:mm:ss";
    /** data type of star time (MM-dd) **/
    public static final String DayMonthFormat = "MM-dd";

    public static final String Email = "Email";
    public static final String Pw = "Pw";
    public static final String Weight = "Weight";
    public static final String Fat = "Fat";
    public static final String Muscle = "Muscle";
    public static final String FastingHr = "FastingHr";
    public static final String CustomTime = "CustomTime";
    public static final String Id = "Id";
    public static final String Day = "Day";
    public static final String Content = "Content";
    /**
     * Day, FastingList, StartT and EndT are the keys of the per-day fasting records built when a
     * fast is stopped.
     */
    public static final String StartT = "StartT";
    public static final String EndT = "EndT";
    public static final String ShowingDays = "ShowingDays";

    public static final String FastingModeIndex = "FastingModeIndex";
    public static final String FastingList = "FastingList";

    // message strings
    public static final String StatusAuth = "Auth";
    public static final String MessageError = "Error";
    public static final String MessageNoData = "NoData";
    public static final String MessageOverTime = "OverTime";
    public static final String MessageOverTimes = "OverTimes";
    public static final String MessageTemp = "Temp";
    public static final String MessageLackData = "LackData";
    public static final String MessageDeleteError = "DeleteError";
    public static final String MessagePwLock = "PwLock";
    public static final String MessageErrorSave = "ErrorSave";
    public static final String MessageWrongData = "WrongData";

    /**
     * All three file names below are built from this extension, so changing it renames every one
     * of them.
     */
    public static final String RecFileExtName = ".txt";
    public static final String RunningRecFile = "curr" + Consts.RecFileExtName;
    public static final String LoginFile = "login" + Consts.RecFileExtName;
    public static final String SettingsFile = "settings" + Consts.RecFileExtName;

    /**
     * It has slashes at both ends, so it can sit between a base path and a file name without
     * adding separators.
     */
    public static final String SettingsFolder = "/IFData/";


}
