/*
 * Holds one day's body measurements as strings, empty by default.
 */
package com.draritix.intermittentfasting;

public class BodyDataClass {
    public String day;
    public String weight = "", fat = "", muscle = "";
    public BodyDataClass(){}

}
