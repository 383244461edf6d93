/*
 * Resolves theme resources at runtime by building resource names from a color name and looking
 * them up by name in this package; the result is 0 when the lookup fails.
 */
package com.belrorio.countertimerlite.util;

import android.content.Context;
import android.content.res.Resources;

public class ThemeHelper {

    public static int getControlBackgroundResource(String color, String shapeName, Context context) {
        // Worked: color "blue" with shape "500_square_drawable" looks up the drawable
        // "blue_500_square_drawable"; getIdentifier returns 0 when no such drawable exists.
        String resourceName = color + "_" + shapeName;
        int identifier = 0;
        try {
            identifier = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return identifier;
    }

    public static int getValueTextColor(String color, Context context) {
        String resourceName = color + "_500";
        int textColor = 0;
        try {
            Resources resources = context.getResources();
            int identifier = resources.getIdentifier(resourceName, "color", context.getPackageName());
            // "blue" resolves the color "blue_500". An unknown name gives identifier 0, getColor
            // then throws, and the catch leaves textColor at 0.
            textColor = resources.getColor(identifier);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return textColor;
    }
}
