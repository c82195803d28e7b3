package cn.valririo.www.mo;

import java.util.ArrayList;

/**
 * A city of city.json with its counties.
 */
public class City extends Area {
    private ArrayList<County> counties;

    public ArrayList<County> getCounties() {
        return counties;
    }
}
