package cn.valririo.www.util;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Label sizes (width*height in mm). A template's specType is the index into SIZE_NAMES.
 */
public class LabelFormatter {

    private static final String[] SIZE_NAMES = {"40*30", "30*20", "80*60"};

    public static ArrayList<String> getSizeNames() {
        return new ArrayList<>(Arrays.asList(SIZE_NAMES));
    }

    /**
     * The template's own size text, else the name of its spec type.
     */
    public static String getSizeName(SdkLabelPrintingTemplate template) {
        String value = template.getSpecTypeValue();
        if (value != null && !value.isEmpty()) {
            return value;
        }
        int spec = template.getSpecType();
        return spec >= 0 && spec < SIZE_NAMES.length ? SIZE_NAMES[spec] : SIZE_NAMES[0];
    }

    /**
     * {width, height} read from the size name: "40*30" gives {40, 30}.
     */
    public static int[] getSize(SdkLabelPrintingTemplate template) {
        String[] parts = getSizeName(template).toLowerCase().replace("mm", "").split("[*x×]");
        try {
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (RuntimeException e) {
            return new int[]{40, 30};
        }
    }
}
