package cn.valririo.www.mo;

import java.util.ArrayList;

/**
 * A province of city.json with its cities.
 */
public class Province extends Area {
    private ArrayList<City> cities;

    public ArrayList<City> getCities() {
        return cities;
    }
}
