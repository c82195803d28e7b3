/*
 * Loads the province list from the city.json asset and rewrites region names written as "<name>省"
 * into their official forms.
 */
package cn.valririo.www.util;

import android.content.Context;

import cn.valririo.www.mo.Province;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CityDataLoader {

    /**
     * 解析城市数据
     */
    public static ArrayList<Province> loadCities(Context context){
        ArrayList<Province> provinceArrayList = new ArrayList<>();
        // Any exception from reading or parsing is printed and swallowed, so callers get an empty
        // list instead of an error.
        try {
            String cities = AssetReader.readAsset(context, "city.json");
            Type type = new TypeToken<ArrayList<Province>>() {}.getType();
            ArrayList<Province> provinceList = JsonUtil.getInstance().fromJson(cities,type);
            provinceArrayList.addAll(provinceList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provinceArrayList;
    }

    /**
     * Checks run in sequence on the whole string, and str must be non-null. For the four
     * municipalities and the two special administrative regions, every "市" becomes "区" before the
     * prefix is swapped, so the "市" added by the swap survives: "北京省北京市朝阳区" gives "北京市北京区朝阳区".
     * Autonomous regions only have their prefix replaced. For overseas entries the prefix and the
     * first "市" are removed: "海外省纽约市" gives "纽约".
     */
    public static final String normalizeRegionName(String str){
        if(str.contains("北京省")){
            str = str.replace("市", "区");
            str = str.replace("北京省", "北京市");
        }
        if(str.contains("天津省")){
            str = str.replace("市", "区");
            str = str.replace("天津省", "天津市");
        }
        if(str.contains("上海省")){
            str = str.replace("市", "区");
            str = str.replace("上海省", "上海市");
        }
        if(str.contains("重庆省")){
            str = str.replace("市", "区");
            str = str.replace("重庆省", "重庆市");
        }
        if(str.contains("广西壮族省")){
            str = str.replace("广西壮族省", "广西壮族自治区");
        }
        if(str.contains("西藏省")){
            str = str.replace("西藏省", "西藏自治区");
        }
        if(str.contains("宁夏回族省")){
            str = str.replace("宁夏回族省", "宁夏回族自治区");
        }
        if(str.contains("新疆维吾尔省")){
            str = str.replace("新疆维吾尔省", "新疆维吾尔自治区");
        }
        if(str.contains("内蒙古省")){
            str = str.replace("内蒙古省", "内蒙古自治区");
        }
        if(str.contains("澳门省")){
            str = str.replace("市", "区");
            str = str.replace("澳门省", "澳门特别行政区");
        }
        if(str.contains("香港省")){
            str = str.replace("市", "区");
            str = str.replace("香港省", "香港特别行政区");
        }
        if(str.contains("海外省")){
            str = str.replace("海外省", "");
            str = str.replaceFirst("市", "");
        }
        return str;
    }

}
