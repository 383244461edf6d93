/*
 * Drives TemplatePreviewActivity end to end under Robolectric, launched from the app's launch
 * intent. Its counter, timer, dialogs, menu, theme picker, premium purchase, consent form and ad
 * banner are used as a user would use them, and the results are checked against views and the
 * "preferences" file. The paused main looper owns time, so idle advances the clock that the
 * Chronometer reads, and each click or menu action is followed by an idle so that posted work
 * runs. Dialog helpers take the latest dialog, type into its first EditText and press the positive
 * button. Purchases added through PaidAccount are cleared after every test.
 */
package com.belrorio.countertimerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.PaidAccount;
import com.android.billingclient.api.Purchase;
import com.belrorio.countertimerlite.util.Constants;
import com.belrorio.countertimerlite.util.DateHelper;
import com.belrorio.countertimerlite.util.ThemeHelper;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TemplatePreviewActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same file the activity stores its counter, timestamp, colour and timer maximum in; tests
     * seed it before calling start.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("preferences", 0);
    private ActivityController<TemplatePreviewActivity> controller;
    private TemplatePreviewActivity activity;

    /**
     * Purchases added through PaidAccount would otherwise carry over into the next test.
     */
    @After
    public void clearAccount() {
        PaidAccount.clear();
    }

    /**
     * Each call builds a new activity. The one-second idle lets startup work, such as the premium
     * flag check and the consent form, finish before assertions.
     */
    private void start() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(TemplatePreviewActivity.class, launch).setup();
        show(controller.get());
        idle(Duration.ofSeconds(1));
    }

    /**
     * Tells the window it is visible, as the window manager does on a device and Robolectric does
     * not; the Chronometer ticks only in a visible window.
     */
    private void show(TemplatePreviewActivity shown) {
        activity = shown;
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
    }

    private static void idle(Duration duration) {
        // idleFor advances Robolectric's clock along with the looper, so
        // SystemClock.elapsedRealtime and the Chronometer move by the same duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        // checkedPerformClick throws unless the view is shown and enabled, so a click on a
        // disabled button cannot pass silently.
        shadowOf((View) view(id)).checkedPerformClick();
        idle(Duration.ZERO);
    }

    private void menu(int id) {
        ((Toolbar) view(R.id.tTopBar)).getMenu().performIdentifierAction(id, 0);
        idle(Duration.ZERO);
    }

    /**
     * Returns the most recent dialog of any kind, cast to the AppCompat AlertDialog used by the
     * activity's input and confirmation dialogs.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
    }

    private static void answer(String input) {
        AlertDialog dialog = dialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(input);
        confirm();
    }

    /**
     * Searches depth first and returns the first view of the given type, or null when there is
     * none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private void chooseConsent(String label) {
        // The consent form is a platform AlertDialog list, not an AppCompat one. Every item whose
        // label matches the text is clicked.
        android.app.AlertDialog form = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shadow = shadowOf(form);
        for (int i = 0; i < shadow.getItems().length; i++) {
            if (shadow.getItems()[i].toString().equals(label))
                shadow.clickOnItem(i);
        }
        idle(Duration.ZERO);
    }

    private int resId(View view) {
        // Reads the resource id that the button's current drawable was created from, so icons can
        // be compared by id.
        return shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId();
    }

    private boolean running() {
        // The enabled state of the pause button is taken as the sign that the timer is running.
        return view(R.id.bPause).isEnabled();
    }

    private long elapsed() {
        // Time since the Chronometer base, which is near 0 right after a restart.
        return SystemClock.elapsedRealtime() - ((Chronometer) view(R.id.tChronometer)).getBase();
    }

    @Test
    public void startShowsStoredCounterTimerAndTheme() {
        // The date view must show exactly the formatted text of this fixed timestamp.
        prefs.edit().putInt("value", 7).putLong("timestamp", 1700000000000L).putString("color", "red").commit();
        start();

        assertNotNull(activity.getSupportActionBar());
        assertEquals("7", text(R.id.tValue));
        assertEquals(DateHelper.getDateTime(1700000000000L), text(R.id.tDate));
        // With no saved maximum, the timer shows 00:00 and a one-minute limit.
        assertEquals("00:00", text(R.id.tChronometer));
        assertEquals("1 min", text(R.id.tMaxChronometer));
        assertEquals(context.getColor(R.color.red_500), ((TextView) view(R.id.tValue)).getCurrentTextColor());
        assertEquals(R.drawable.red_500_rounded_square_drawable, shadowOf(view(R.id.bPlus).getBackground()).getCreatedFromResId());
    }

    @Test
    public void countButtonsWorkWhileTheTimerRunsAndKeysAlways() {
        prefs.edit().putInt("increment_value", 5).commit();
        start();
        // The plus button stays disabled until the timer starts.
        assertFalse(view(R.id.bPlus).isEnabled());

        click(R.id.bStart);
        click(R.id.bPlus);
        click(R.id.bPlus);
        click(R.id.bMinus);
        // With an increment of 5: 0 + 5 + 5 - 5 = 5.
        assertEquals("5", text(R.id.tValue));
        // Volume keys count too: 5 - 5 - 5 = -5, and both the value and its timestamp are saved.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals("-5", text(R.id.tValue));
        assertEquals(-5, prefs.getInt("value", 0));
        assertEquals(DateHelper.getDateTime(prefs.getLong("timestamp", 0)), text(R.id.tDate));
        assertFalse(text(R.id.tDate).isEmpty());
    }

    @Test
    public void countingPastTheIntRangeKeepsTheValue() {
        prefs.edit().putInt("value", Integer.MAX_VALUE).commit();
        start();

        // MAX_VALUE plus one would wrap around, so the shown value stays MAX_VALUE and the
        // out-of-range toast appears.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(String.valueOf(Integer.MAX_VALUE), text(R.id.tValue));
        assertEquals(context.getString(R.string.value_out_of_range), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusResetCountsAndRestartsTheRunningTimer() {
        start();
        click(R.id.bStart);
        idle(Duration.ofSeconds(20));

        // After 20 seconds, plus-reset adds one to 0 and moves the Chronometer base back to now,
        // within 200 ms, while the timer keeps running.
        click(R.id.bPlusReset);
        assertEquals("1", text(R.id.tValue));
        assertEquals(0, elapsed(), 200);
        assertTrue(running());
    }

    @Test
    public void editValueDialogReplacesTheCounter() {
        start();
        click(R.id.lValue);
        answer("42");
        assertEquals("42", text(R.id.tValue));
        assertEquals(42, prefs.getInt("value", 0));

        click(R.id.lValue);
        // An empty answer is ignored, and 99999999999 does not fit an int, so both leave 42 in
        // place; the second one also shows a toast.
        answer("");
        assertEquals("42", text(R.id.tValue));

        click(R.id.lValue);
        answer("99999999999");
        assertEquals("42", text(R.id.tValue));
        assertEquals(context.getString(R.string.value_out_of_range), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressAddsOrSubtractsAnAmount() {
        prefs.edit().putInt("value", 10).commit();
        start();
        click(R.id.bStart);

        assertTrue(view(R.id.bPlus).performLongClick());
        // The dialog title is the current value followed by the action label.
        assertEquals("10 " + context.getString(R.string.add_value), title());
        answer("15");
        // 10 + 15 = 25, then 25 - 30 = -5.
        assertEquals("25", text(R.id.tValue));

        view(R.id.bMinus).performLongClick();
        assertEquals("25 " + context.getString(R.string.sub_value), title());
        answer("30");
        assertEquals("-5", text(R.id.tValue));

        // Subtracting 0 after five seconds must leave both the value and the saved timestamp
        // untouched, so a zero amount does not count as a change.
        long stamp = prefs.getLong("timestamp", 0);
        idle(Duration.ofSeconds(5));
        view(R.id.bMinus).performLongClick();
        answer("0");
        assertEquals("-5", text(R.id.tValue));
        assertEquals(stamp, prefs.getLong("timestamp", 0));
    }

    @Test
    public void timerStartsPausesResumesResetsAndStopsAtItsMaximum() {
        start();
        ImageButton bStart = view(R.id.bStart);
        click(R.id.bStart);
        // While the timer runs, the value cannot be edited, the timer row is dimmed to half alpha
        // and the start button shows the stop icon.
        assertTrue(running());
        assertFalse(view(R.id.lValue).isEnabled());
        assertEquals(0.5f, view(R.id.lChronometer).getAlpha(), 0);
        assertEquals(R.mipmap.ic_stop_white_48dp, resId(bStart));

        idle(Duration.ofSeconds(20));
        click(R.id.bPause);
        // Pausing re-enables the maximum setting, restores full alpha and shows the refresh icon.
        assertFalse(running());
        assertTrue(view(R.id.lMaxChronometer).isEnabled());
        assertEquals(1f, view(R.id.lValue).getAlpha(), 0);
        assertEquals(R.mipmap.ic_refresh_white_48dp, resId(bStart));

        // The ten paused seconds are not counted: resuming shows 00:20, the time at the pause.
        idle(Duration.ofSeconds(10));
        click(R.id.bStart);
        assertEquals("00:20", text(R.id.tChronometer));

        click(R.id.bReset);
        // Reset restarts the timer from zero without stopping it.
        assertEquals(0, elapsed(), 200);
        assertTrue(running());

        // 61 seconds passes the one-minute default, so the timer stops by itself and the play icon
        // returns.
        idle(Duration.ofSeconds(61));
        assertFalse(running());
        assertEquals(R.mipmap.ic_play_arrow_white_48dp, resId(bStart));
    }

    @Test
    public void maximumDialogTakesMinutesAndRejectsZero() {
        start();
        click(R.id.lMaxChronometer);
        // The answer is in minutes and stored in milliseconds: 5 × 60 × 1000 = 300000.
        answer("5");
        assertEquals("5 min", text(R.id.tMaxChronometer));
        assertEquals(300000L, prefs.getLong("max_timer_value", 0));

        click(R.id.lMaxChronometer);
        // 0 is rejected, and the earlier maximum stays.
        answer("0");
        assertEquals(300000L, prefs.getLong("max_timer_value", 0));
    }

    @Test
    public void recreationKeepsTheTimerState() {
        start();
        click(R.id.bStart);
        idle(Duration.ofSeconds(3));
        // Three seconds before recreation and two after give at least 5000 ms, so the running base
        // survives recreation.
        show(controller.recreate().get());
        idle(Duration.ofSeconds(2));
        assertTrue(running());
        assertTrue(elapsed() >= 5000);

        click(R.id.bPause);
        String shown = text(R.id.tChronometer);
        // A paused timer comes back paused, with the same text and the refresh icon. Resuming
        // shows 00:05, from the 3 + 2 seconds of running.
        show(controller.recreate().get());
        idle(Duration.ZERO);
        assertFalse(running());
        assertEquals(shown, text(R.id.tChronometer));
        assertEquals(R.mipmap.ic_refresh_white_48dp, resId(view(R.id.bStart)));
        click(R.id.bStart);
        assertEquals("00:05", text(R.id.tChronometer));
    }

    @Test
    public void backFinishesWhenIdleAndAsksWhileTheTimerRuns() {
        start();
        click(R.id.bStart);
        // With the timer running, back asks for confirmation first, and confirming finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.exit_confirmation), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        assertTrue(activity.isFinishing());

        start();
        // With the timer idle, back finishes the activity at once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetMenuZeroesTheCounterAndStopsTheTimer() {
        prefs.edit().putInt("value", 9).putInt("start_value", 3).commit();
        start();
        click(R.id.bStart);
        menu(R.id.resetTemplate);
        confirm();

        // Reset sets the counter to 0, not to the stored start value of 3, and stops the timer.
        assertEquals("0", text(R.id.tValue));
        assertEquals(0, prefs.getInt("value", -1));
        assertFalse(running());
    }

    @Test
    public void themeChosenInColorActivityIsSavedAndApplied() {
        start();
        menu(R.id.setTheme);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), pick.getComponent().getClassName());

        ColorActivity colors = Robolectric.buildActivity(ColorActivity.class, pick).setup().get();
        // The picker holds one child per colour name inside the scroll view's first child; the
        // third one is clicked.
        ViewGroup row = (ViewGroup) ((HorizontalScrollView) colors.findViewById(R.id.hColors)).getChildAt(0);
        String[] names = context.getResources().getStringArray(R.array.colors_array);
        assertEquals(names.length, row.getChildCount());
        row.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(colors).getResultCode());

        // Delivering the picker's result saves the chosen name, applies its text colour and button
        // background, and shows the name in a toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(colors).getResultIntent());
        assertEquals(names[2], prefs.getString("color", null));
        assertEquals(ThemeHelper.getValueTextColor(names[2], context), ((TextView) view(R.id.tValue)).getCurrentTextColor());
        assertEquals(ThemeHelper.getControlBackgroundResource(names[2], "500_rounded_square_drawable", context), shadowOf(view(R.id.bReset).getBackground()).getCreatedFromResId());
        assertEquals(names[2], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goPremiumOpensPremiumActivityWhichBuysThroughBilling() {
        start();
        menu(R.id.goPremium);
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // PremiumActivity is started as a new task and shows the title and message passed to it.
        assertTrue((premium.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PremiumActivity screen = Robolectric.buildActivity(PremiumActivity.class, premium).setup().get();
        assertEquals(context.getString(R.string.go_premium_be_happy), ((TextView) screen.findViewById(R.id.tPremiumTitle)).getText().toString());
        assertEquals(context.getString(R.string.go_premium), ((TextView) screen.findViewById(R.id.tPremiumMessage)).getText().toString());
        // With no purchase on the account, a buy click saves nothing.
        screen.findViewById(R.id.bBuyPremium).performClick();
        idle(Duration.ofSeconds(1));
        assertFalse(context.getSharedPreferences(Constants.INAPP_XML_FILENAME, 0).getBoolean(Constants.ITEM_SKU_PREMIUM, false));

        // Once the account holds a PURCHASED premium purchase, a buy click ends with the flag
        // saved and the purchase acknowledged, as handlePurchase does.
        Purchase purchase = PaidAccount.add(Constants.ITEM_SKU_PREMIUM, Purchase.PurchaseState.PURCHASED);
        screen.findViewById(R.id.bBuyPremium).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(context.getSharedPreferences(Constants.INAPP_XML_FILENAME, 0).getBoolean(Constants.ITEM_SKU_PREMIUM, false));
        assertTrue(purchase.isAcknowledged());

        // Clearing the dialog record means the null check below sees only dialogs from the new
        // start: a premium user gets no consent form, no banner and the premium menu title.
        ShadowDialog.reset();
        start();
        assertEquals(context.getString(R.string.premium_user), ((Toolbar) view(R.id.tTopBar)).getMenu().findItem(R.id.goPremium).getTitle().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, view(R.id.ad_view_container).getVisibility());
    }

    @Test
    public void startUpChainSavesThePremiumFlagAndAsksForConsent() {
        // A PENDING purchase makes startup store the premium key as false, so the go-premium title
        // stays.
        PaidAccount.add(Constants.ITEM_SKU_PREMIUM, Purchase.PurchaseState.PENDING);
        start();

        SharedPreferences inapp = context.getSharedPreferences(Constants.INAPP_XML_FILENAME, 0);
        assertTrue(inapp.contains(Constants.ITEM_SKU_PREMIUM));
        assertFalse(inapp.getBoolean(Constants.ITEM_SKU_PREMIUM, true));
        // Startup also records the EEA-or-unknown flag and shows the consent form with its three
        // choices.
        assertTrue(prefs.getBoolean("is_eea_or_unknown", false));
        assertEquals(3, shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getItems().length);
        assertEquals(context.getString(R.string.go_premium), ((Toolbar) view(R.id.tTopBar)).getMenu().findItem(R.id.goPremium).getTitle().toString());
    }

    @Test
    public void consentChoiceIsStoredAndTheBannerLoaded() {
        start();
        assertTrue(((Toolbar) view(R.id.tTopBar)).getMenu().findItem(R.id.changeConsent).isVisible());
        // Choosing non-personalized ads stores that status and adds an AdView to a visible
        // container.
        chooseConsent("Non-personalized ads");
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        FrameLayout container = view(R.id.ad_view_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof AdView);

        // On a second start, the stored consent means no new form appears, but the banner is still
        // loaded.
        Dialog form = ShadowDialog.getLatestDialog();
        start();
        assertEquals(form, ShadowDialog.getLatestDialog());
        assertTrue(((FrameLayout) view(R.id.ad_view_container)).getChildAt(0) instanceof AdView);

        menu(R.id.changeConsent);
        // The ad-free choice leads to PremiumActivity.
        chooseConsent("Ad-free");
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerIsRemovedOnResumeOnceTheUserIsPremium() {
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
        start();
        FrameLayout container = view(R.id.ad_view_container);
        assertEquals(1, container.getChildCount());
        // A width above zero shows that the banner was laid out.
        assertTrue(container.getChildAt(0).getWidth() > 0);

        context.getSharedPreferences(Constants.INAPP_XML_FILENAME, 0).edit().putBoolean(Constants.ITEM_SKU_PREMIUM, true).commit();
        // The premium check runs again on resume, removing the banner and hiding its container.
        controller.pause().resume();
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void linksOpenWhenOnlineElseTellTheUser() {
        start();
        menu(R.id.privacyPolicy);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://apps.example/p/privacy-policy-general.html", view.getDataString());

        // With no active network, rate starts nothing and shows the not-online toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(R.id.rate);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.not_online), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheStoreLink() {
        start();
        menu(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser that wraps an ACTION_SEND intent carrying the store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Constants.WEB_APP_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emailSupportNamesTheAppAndVersion() {
        start();
        menu(R.id.emailSupport);
        // The email intent is wrapped in a chooser, and its subject names the app and its version.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Counter Timer Lite (1.0)", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
