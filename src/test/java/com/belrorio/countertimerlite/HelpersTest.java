/*
 * Unit tests for the static helpers in the util package, run under Robolectric so that toasts,
 * preferences, resources, intents and the clipboard work against the application context. Each
 * test covers one group of helpers: counter arithmetic and bounds, typed preferences with the
 * premium and EEA flags, value checks, date text, theme resources, ad requests and consent, and
 * the activity, broadcast, external-link and clipboard helpers. Toast text is read back through
 * ShadowToast, and started intents through the activity shadow.
 */
package com.belrorio.countertimerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrorio.countertimerlite.util.AdsHelper;
import com.belrorio.countertimerlite.util.Constants;
import com.belrorio.countertimerlite.util.CounterHelper;
import com.belrorio.countertimerlite.util.DateHelper;
import com.belrorio.countertimerlite.util.Globals;
import com.belrorio.countertimerlite.util.ThemeHelper;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void subtractingPastTheIntRangeKeepsTheValueAndWarns() {
        // 2 - 5 fits in an int, so -3 comes back, and assertNull confirms that no toast was shown.
        assertEquals(-3, CounterHelper.getMinusResultValue(context, 2, 5));
        assertNull(ShadowToast.getLatestToast());

        // Integer.MIN_VALUE - 1 would wrap around to Integer.MAX_VALUE, so the first operand is
        // returned unchanged and the out-of-range toast appears.
        assertEquals(Integer.MIN_VALUE, CounterHelper.getMinusResultValue(context, Integer.MIN_VALUE, 1));
        assertEquals(context.getString(R.string.value_out_of_range), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void counterBoundsTreatAZeroTimerValueAsUnset() {
        // A maximum of 0 means no limit, so none of the max checks fire, whatever the value.
        assertFalse(CounterHelper.canBeCompleted(5, 0));
        assertFalse(CounterHelper.isMaxValueExceeded(99, 0));
        assertFalse(CounterHelper.isMaxValueReached(0, 0));
        assertTrue(CounterHelper.canBeCompleted(5, 10));
        // Completion needs the value below the maximum: 5 of 10 can complete and 10 of 10 cannot.
        // 10 of 10 counts as reached, and 11 counts as exceeded.
        assertFalse(CounterHelper.canBeCompleted(10, 10));
        assertTrue(CounterHelper.isMaxValueExceeded(11, 10));
        assertTrue(CounterHelper.isMaxValueReached(10, 10));

        // -1 passes a minimum of 0, an equal value and minimum count as reached, and canBeReset
        // returns false for 3 and 3.
        assertTrue(CounterHelper.isMinValueExceeded(-1, 0));
        assertTrue(CounterHelper.isMinValueReached(3, 3));
        assertFalse(CounterHelper.canBeReset(3, 3));
        // Signs do not matter: 3 and -6 pass as multiples, while 4 and 6 do not.
        assertTrue(CounterHelper.isMultiple(3, -6));
        assertFalse(CounterHelper.isMultiple(4, 6));
        // The previous text is the two strings joined. A null first string gives an empty result
        // rather than "null+1".
        assertEquals("5+1", CounterHelper.getPreviousText("5", "+1"));
        assertEquals("", CounterHelper.getPreviousText(null, "+1"));
    }

    @Test
    public void percentageRoundsAndSurvivesAZeroReference() {
        // 1/3 is 33.3 percent and becomes 33, while 2/3 is 66.7 and becomes 67, so the result is
        // rounded, not truncated.
        assertEquals(33, CounterHelper.getPercentage(1, 3));
        assertEquals(67, CounterHelper.getPercentage(2, 3));
        // A zero reference returns Long.MAX_VALUE instead of throwing.
        assertEquals(Long.MAX_VALUE, CounterHelper.getPercentage(1, 0));
    }

    @Test
    public void preferencesKeepEachTypeAndFlagsFallBackToTheirDefaults() {
        // Each value type goes through its own savePreferences overload and reads back through the
        // matching loader.
        Globals.savePreferences("value", 7, Constants.GENERAL_XML_FILENAME, context);
        Globals.savePreferences("timestamp", 8L, Constants.GENERAL_XML_FILENAME, context);
        Globals.savePreferences("color", "red", Constants.GENERAL_XML_FILENAME, context);
        Globals.savePreferences("ratio", 0.5f, Constants.GENERAL_XML_FILENAME, context);
        assertEquals(7, Globals.loadIntPreferences("value", Constants.GENERAL_XML_FILENAME, context, 0));
        assertEquals(8L, Globals.loadLongPreferences("timestamp", Constants.GENERAL_XML_FILENAME, context, 0L));
        assertEquals("red", Globals.loadStringPreferences("color", Constants.GENERAL_XML_FILENAME, context, "blue"));
        assertEquals(0.5f, Globals.loadFloatPreferences("ratio", Constants.GENERAL_XML_FILENAME, context, 0f), 0f);
        // A key that was never saved gives the caller's default, here 1.
        assertEquals(1, Globals.loadIntPreferences("increment_value", Constants.GENERAL_XML_FILENAME, context, 1));

        // With nothing saved, the EEA flag defaults to true; saving false turns it off.
        assertTrue(Globals.isRequestLocationInEeaOrUnknown(context));
        Globals.savePreferences(Constants.IS_EEA_OR_UNKNOWN_XML_KEY, false, Constants.GENERAL_XML_FILENAME, context);
        assertFalse(Globals.isRequestLocationInEeaOrUnknown(context));

        Globals.savePreferences(Constants.ITEM_SKU_PREMIUM, true, Constants.INAPP_XML_FILENAME, context);
        assertTrue(Globals.isPremiumUser(context));
        // Premium needs a stored boolean true; the string "true" under the same key reads as not
        // premium.
        Globals.savePreferences(Constants.ITEM_SKU_PREMIUM, "true", Constants.INAPP_XML_FILENAME, context);
        assertFalse(Globals.isPremiumUser(context));
    }

    @Test
    public void validValuesAreSetAndNotEmpty() {
        // A value is valid when it is non-null and has at least one character or element. The
        // content itself is not checked, so a single space or an array holding one empty string
        // passes.
        assertFalse(Globals.isValidValue((String) null));
        assertFalse(Globals.isValidValue(""));
        assertTrue(Globals.isValidValue(" "));
        assertFalse(Globals.isValidValue((CharSequence) new StringBuilder()));
        assertFalse(Globals.isValidValue(new String[0]));
        assertTrue(Globals.isValidValue(new String[]{""}));
        assertFalse(Globals.isValidValue(new ArrayList<String>()));
        assertTrue(Globals.isValidValue(Collections.singletonList(1)));
        // Resource id 0 yields an empty string rather than an exception.
        assertEquals("", Globals.getStringFromResources(0, context));
    }

    @Test
    public void dateTextIsEmptyForAnUnsetTimestamp() {
        // Zero and negative timestamps mean unset and give empty text. A positive one is formatted
        // with the default date-time format.
        assertEquals("", DateHelper.getDateTime(0));
        assertEquals("", DateHelper.getDateTime(-1));
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(1700000000000L)), DateHelper.getDateTime(1700000000000L));
    }

    @Test
    public void everyThemeColourHasItsResourcesAndAnUnknownOneGivesZero() {
        // Every name in colors_array must resolve to both button backgrounds and to a text colour.
        for (String color : context.getResources().getStringArray(R.array.colors_array)) {
            assertNotEquals(0, ThemeHelper.getControlBackgroundResource(color, Constants.BUTTON_CIRCLE_STYLE, context));
            assertNotEquals(0, ThemeHelper.getControlBackgroundResource(color, Constants.BUTTON_ROUNDED_SQUARE_STYLE, context));
            assertNotEquals(0, ThemeHelper.getValueTextColor(color, context));
        }
        // The default colour name maps to blue_500, while a name outside the array yields 0 for
        // both lookups.
        assertEquals(context.getColor(R.color.blue_500), ThemeHelper.getValueTextColor(Constants.COLOR_DEFAULT, context));
        assertEquals(0, ThemeHelper.getControlBackgroundResource("grey", Constants.BUTTON_CIRCLE_STYLE, context));
        assertEquals(0, ThemeHelper.getValueTextColor("grey", context));
    }

    @Test
    public void adRequestsAskForNonPersonalizedAdsUnlessConsentWasGiven() {
        // With consent, the request carries no AdMob extras. Without it, the npa extra is "1",
        // asking for non-personalized ads.
        assertNull(AdsHelper.getAdRequest(true).getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals("1", AdsHelper.getAdRequest(false).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // A null status counts as not personalized. A fresh context starts as UNKNOWN, which is
        // also not personalized.
        assertFalse(AdsHelper.isPersonalizedAds((ConsentStatus) null));
        assertEquals(ConsentStatus.UNKNOWN, AdsHelper.getConsentStatus(context));
        assertFalse(AdsHelper.isPersonalizedAds(context));
        // Setting consent to true makes ads personalized; setting it to false stores
        // NON_PERSONALIZED.
        AdsHelper.setConsentStatus(context, true);
        assertTrue(AdsHelper.isPersonalizedAds(context));
        AdsHelper.setConsentStatus(context, false);
        assertEquals(ConsentStatus.NON_PERSONALIZED, AdsHelper.getConsentStatus(context));
    }

    @Test
    public void activityHelpersStartFinishAndBroadcast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("k", "v");

        // The started intent must carry the action, extras and flags exactly as they were passed.
        Globals.startGenericActivity(activity, "some.ACTION", extras, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("some.ACTION", started.getAction());
        assertEquals("v", started.getStringExtra("k"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // With true, the activity is finished, the given class is started and the call returns
        // true. With false, it returns false.
        assertTrue(Globals.refreshActivity(activity, true, null, 0, context, ColorActivity.class));
        assertTrue(activity.isFinishing());
        assertEquals(ColorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Globals.refreshActivity(activity, false, null, 0, context, ColorActivity.class));

        Globals.sendGenericBroadcast(context, "some.UPDATE", extras);
        assertEquals("some.UPDATE", shadowOf(context).getBroadcastIntents().get(0).getAction());
        // Passing null must not throw.
        Globals.closeGenericActivity(null);
    }

    @Test
    public void externalActivityWithNoAppTellsTheUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Strict activity checking makes Robolectric resolve intents. With no app for the link,
        // the helper shows the no-app toast instead of failing.
        shadowOf(context).checkActivities(true);
        Globals.startExternalActivity("https://apps.example/", Intent.ACTION_VIEW, activity);
        assertEquals(context.getString(R.string.no_app_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyToClipboardCopiesTheTextAndSaysSo() {
        // The text lands as the first item of the primary clip, and a confirmation toast is shown.
        Globals.copyToClipboard("42", context);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.text_copied_to_the_clipboard), ShadowToast.getTextOfLatestToast());
    }
}
