package cn.valririo.www.mo;

/**
 * A county of city.json.
 */
public class County extends Area {
}
