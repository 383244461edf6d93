/*
 * Holds shared constants: SharedPreferences file names and keys, intent extra keys, default
 * values, drawable name suffixes and external link targets. Globals reads
 * IS_EEA_OR_UNKNOWN_XML_KEY from GENERAL_XML_FILENAME and ITEM_SKU_PREMIUM from
 * INAPP_XML_FILENAME. ThemeHelper joins a color such as STYLE_DEFAULT with a shape suffix to form
 * drawable names.
 */
package com.belrorio.countertimerlite.util;

public class Constants {

    /**
     * An alpha pair: 1.0 is fully opaque and 0.5 is half transparent.
     */
    public static final float ALPHA_ENABLED = 1.0f;
    public static final float ALPHA_DISABLED = 0.5f;

    //ads
    public static final String ADS_PUBLISHER_IDS = "pub-0000000000000000";

    //XML files
    public static final String GENERAL_XML_FILENAME = "preferences";
    /**
     * Globals.isPremiumUser reads a boolean from this file under the ITEM_SKU_PREMIUM key.
     */
    public static final String INAPP_XML_FILENAME = "inapp";

    //GENERAL_XML_FILENAME keys
    public static final String IS_EEA_OR_UNKNOWN_XML_KEY = "is_eea_or_unknown";

    //INAPP_XML_FILENAME keys & In-App purchases
    public static final String ITEM_SKU_TEST = "android.test.purchased";
    /**
     * This SKU string doubles as the preference key for the premium flag in INAPP_XML_FILENAME.
     */
    public static final String ITEM_SKU_PREMIUM = "com.belrorio.countertimerlite.inapp.premium";

    //extras & XML keys
    public static final String COLOR_XML_KEY_EXTRA = "color_xml_key";
    public static final String COLOR_EXTRA = "color";
    public static final String COLOR_XML_KEY = "color";
    public static final String NAME_XML_KEY = "name";
    public static final String VALUE_XML_KEY = "value";
    public static final String DESCRIPTION_XML_KEY = "description";
    public static final String TIMESTAMP_XML_KEY = "timestamp";
    public static final String START_VALUE_XML_KEY = "start_value";
    public static final String INCREMENT_VALUE_XML_KEY = "increment_value";
    public static final String TIMER_VALUE_XML_KEY = "timer_value";
    public static final String MAX_TIMER_VALUE_XML_KEY = "max_timer_value";

    //defaults
    public static final String INCREMENT_BUTTON_STYLE_DEFAULT = "500_circle_drawable";
    /**
     * Evaluates to 60,000; the L suffixes keep the multiplication in long arithmetic.
     */
    public static final long MAX_TIMER_DEFAULT = 1000L * 60L;
    public static final String STYLE_DEFAULT = "blue";
    /**
     * COLOR_DEFAULT aliases STYLE_DEFAULT, so changing one changes both.
     */
    public static final String COLOR_DEFAULT = STYLE_DEFAULT;

    //shape button styles
    public static final String BUTTON_SQUARE_STYLE = "500_square_drawable";
    /**
     * Each style name is a suffix that ThemeHelper.getControlBackgroundResource prefixes with a
     * color and "_". For example, "blue" with this value resolves the drawable
     * "blue_500_circle_drawable". INCREMENT_BUTTON_STYLE_DEFAULT holds the same string as this
     * constant.
     */
    public static final String BUTTON_CIRCLE_STYLE = "500_circle_drawable";
    public static final String BUTTON_ROUNDED_SQUARE_STYLE = "500_rounded_square_drawable";

    //help
    public static final String APP_PACKAGE_NAME = "com.belrorio.countertimerlite";
    public static final String SUPPORT_EMAIL = "support@mail.example";
    public static final String DEVELOPER_CONSOLE_LINK = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
    /**
     * The market link and the web link both append APP_PACKAGE_NAME, so both point at the same
     * store listing.
     */
    public static final String PLAY_STORE_APP_LINK = "market://details?id=" + Constants.APP_PACKAGE_NAME;
    public static final String WEB_APP_LINK = "https://play.google.com/store/apps/details?id=" + Constants.APP_PACKAGE_NAME;
    public static final String TERMS_AND_CONDITIONS_LINK = "https://policies.example/p/terms-and-conditions.html";
    public static final String PRIVACY_LINK = "https://policies.example/p/privacy-policy-general.html";

}
