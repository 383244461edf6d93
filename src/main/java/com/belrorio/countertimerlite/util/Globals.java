/*
 * Provides static helpers shared by the app's screens: typed SharedPreferences load and save
 * wrappers, null-or-empty checks, and launchers for internal activities, external apps, sharing
 * and email. It also covers the keyboard, clipboard, toasts and connectivity. isPremiumUser and
 * isRequestLocationInEeaOrUnknown read stored booleans through loadBooleanPreferences, so their
 * results depend on what was last saved under the same file and key. Many methods catch every
 * exception and fall back to false, an empty string, a log line or a toast, so callers get no
 * other failure signal. The class keeps no state of its own; persistent state lives in the named
 * preference files.
 */
package com.belrorio.countertimerlite.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belrorio.countertimerlite.R;

import java.util.ArrayList;
import java.util.List;

public class Globals {

    //premium status
    public static boolean isPremiumUser(Context context){
        // Starts at false, so a missing flag, or a read that throws (for instance when the key
        // holds a non-boolean), counts as not premium.
        boolean isPremiumUser = false;
        try {
            isPremiumUser = Globals.loadBooleanPreferences(Constants.ITEM_SKU_PREMIUM, Constants.INAPP_XML_FILENAME, context, false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return isPremiumUser;
    }

    //user region
    public static boolean isRequestLocationInEeaOrUnknown(Context context){
        // Starts at true, so an unset key or a failed read treats the user as located in the EEA
        // or unknown; the same value also serves as the preference default.
        boolean isEeaOrUnknown = true;
        try {
            isEeaOrUnknown = Globals.loadBooleanPreferences(Constants.IS_EEA_OR_UNKNOWN_XML_KEY, Constants.GENERAL_XML_FILENAME, context, isEeaOrUnknown);
        }catch (Exception e){
            e.printStackTrace();
        }
        return isEeaOrUnknown;
    }


    //IS VALID VALUE SECTION: used to check if the value is set and not empty

    //chars
    public static boolean isValidValue(CharSequence valueToCheck){
        // Only a non-null sequence with length above zero returns true; a single space counts as
        // valid because nothing is trimmed.
        try {
            if (valueToCheck != null)
                if (valueToCheck.length() != 0)
                    return true;
        }
        catch (Exception e){
        }

        return false;
    }

    //String [with no trim()]
    public static boolean isValidValue(String valueToCheck){
        // A String argument binds to this overload rather than the CharSequence one, since
        // overload resolution picks the most specific type; the rule is the same.
        try {
            if (valueToCheck != null)
                if (valueToCheck.length() != 0)
                    return true;
        }
        catch (Exception e){
        }

        return false;
    }

    //String array
    public static boolean isValidValue(String[] valuesToCheck){
        try {
            // An array with length above zero is valid even when every element is null or empty.
            if (valuesToCheck != null)
                if (valuesToCheck.length != 0)
                    return true;
        }
        catch (Exception e){
        }

        return false;
    }

    //ArrayList<>
    public static boolean isValidValue(ArrayList<?> valuesToCheck) {
        // ArrayList arguments resolve here as the more specific overload, while other List
        // implementations use the List version below; both accept lists whose elements are null.
        try {
            if (valuesToCheck != null)
                if (valuesToCheck.size() > 0)
                    return true;
        } catch (Exception e) {
        }

        return false;
    }

    //List<>
    public static boolean isValidValue(List<?> valuesToCheck){
        try {
            if (valuesToCheck != null)
                if (valuesToCheck.size() > 0)
                    return true;
        }
        catch (Exception e){
        }

        return false;
    }

    //return string from string resources
    public static String getStringFromResources(int stringResourceID, Context context){
        // Any failure, such as an unknown resource ID, returns the empty string instead of
        // throwing.
        String result = "";

        try {
            result = context.getResources().getString(stringResourceID);
        }catch (Exception e){
        }

        return result;
    }

    //toast message
    public static void showToastMessage(String message, Context context) {

        // Only null is skipped; an empty string still reaches Toast.makeText.
        if(message == null){
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

    }

    //check user connection
    public static boolean isConnected(Context context){
        // Stays false when there is no active network, when the service lookup fails, or on any
        // exception.
        boolean isConnected = false;

        try {
            // getActiveNetworkInfo returns null when no default network is active, hence the null
            // check before isConnectedOrConnecting.
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            //att: data network could be off
            if(connectivityManager.getActiveNetworkInfo() != null)
                isConnected = connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();

        }
        catch (Exception e){
        }

        return isConnected;
    }


    //GLOBAL PREFERENCES SECTION

    //save string preferences
    public static void savePreferences(String key, String value, String fileName, Context context){

        // apply() makes the value readable at once but writes to disk asynchronously. Storing a
        // different type under an existing key makes the typed getters throw ClassCastException.
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Each call opens a fresh editor, so each save commits its one key on its own.
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);
        editor.apply();
    }

    //save int preferences
    public static void savePreferences(String key, int value, String fileName, Context context){

        // Same pattern as the String overload; the Java type of value picks the overload, so 5
        // stores an int and 5L stores a long, and each must be read back with the matching load
        // method.
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    //save long preferences
    public static void savePreferences(String key, long value, String fileName, Context context){

        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(key, value);
        editor.apply();
    }

    //save float preferences
    public static void savePreferences(String key, float value, String fileName, Context context){

        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putFloat(key, value);
        editor.apply();
    }

    //save boolean preferences
    public static void savePreferences(String key, boolean value, String fileName, Context context){

        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    //return String preferences
    public static String loadStringPreferences(String key, String fileName, Context context, String defaultValue){

        // getString returns defaultValue only when the key is absent from the file; with no try
        // block here, read errors reach the caller.
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);

    }

    //return int preferences
    public static int loadIntPreferences(String key, String fileName, Context context, int defaultValue){

        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);

    }

    //return long preferences
    public static long loadLongPreferences(String key, String fileName, Context context, long defaultValue){

        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);

    }

    //return float preferences
    public static float loadFloatPreferences(String key, String fileName, Context context, float defaultValue){

        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);

    }

    //return boolean preferences
    public static boolean loadBooleanPreferences(String key, String fileName, Context context, boolean defaultValue){

        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);

    }

    //START ACTIVITY

    //start activity using a custom action
    @SuppressWarnings("SameParameterValue")
    public static void startGenericActivity(Context context, String action, Bundle activityExtras, int flag){
        try {
            // Builds an implicit intent from the action string, so the system picks the target; an
            // ActivityNotFoundException when nothing matches is caught and only logged.
            Intent intent = new Intent(action);

            if(activityExtras != null)
                intent.putExtras(activityExtras);
            // setFlags replaces any flags on the intent, whereas the class-based overload below
            // adds to them with addFlags; a flag of 0 leaves the flags untouched.
            if(flag != 0)
                intent.setFlags(flag);

            context.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    //CLASS ACTIVITY SECTION

    //start activity using class info
    @SuppressWarnings("SameParameterValue")
    public static void startGenericActivity(Context context, Bundle activityExtras, int flag, Class<?> cls){
        try {
            // Builds an explicit intent aimed at cls within the app's own package.
            Intent intent = new Intent(context, cls);

            if(activityExtras != null)
                intent.putExtras(activityExtras);
            if(flag != 0)
                intent.addFlags(flag);

            context.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //STRING ACTIVITY SECTION

    //recreate the activy calling the activity and then closing the current one
    @SuppressWarnings("SameParameterValue")
    public static boolean refreshActivity(Activity activity, String packageName, String className, boolean doReaload, Bundle activityExtras, int flag){

        // When doReaload is false nothing happens and the method returns false.
        if(doReaload){
            try {
                // finish() only marks the activity to close, so it can still call startActivity
                // below; the new instance starts while this one is closing.
                activity.finish();

                Intent intent = new Intent();
                intent.setClassName(packageName, className);

                if(activityExtras != null)
                    intent.putExtras(activityExtras);
                if(flag != 0)
                    intent.setFlags(flag);

                activity.startActivity(intent);

                // True means the restart intent was handed off. Any exception, such as an
                // unresolvable class name, returns false, though finish() may already have run.
                return true;
            }
            catch (Exception e){
            }
        }

        return false;

    }

    //CLASS ACTIVITY SECTION

    //recreate the activity calling the activity and then closing the current one
    @SuppressWarnings("SameParameterValue")
    public static boolean refreshActivity(Activity activity, boolean doReaload, Bundle activityExtras, int flag, Context context, Class<?> cls){

        // Same flow as the string overload, except the target comes from a Class object instead of
        // package and class name strings.
        if(doReaload){
            try {
                activity.finish();
                Intent i = new Intent(context, cls);

                if(activityExtras != null)
                    i.putExtras(activityExtras);
                if(flag != 0)
                    i.setFlags(flag);

                activity.startActivity(i);

                return true;
            }
            catch (Exception e){
            }
        }

        return false;

    }

    //send broadcast
    public static void sendGenericBroadcast(Context context, String action, Bundle activityExtras){

        try {
            // Sends an implicit broadcast identified only by its action; receivers registered for
            // that action get the extras. Failures are swallowed with no log.
            Intent dataUpdateIntent = new Intent();
            dataUpdateIntent.setAction(action);
            if (activityExtras != null)
                dataUpdateIntent.putExtras(activityExtras);
            context.sendBroadcast(dataUpdateIntent);
        }
        catch (Exception e){
        }

    }

    //close activity
    public static void closeGenericActivity(Activity activity){

        // A null activity is accepted and ignored.
        if(activity == null)
            return;

        try {
            activity.finish();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    //START EXTERNAL ACTIVITY

    //START EXTERNAL ACTIVITY SECTION: start an external activity using an action
    public static void startExternalActivity(String mURL, String action, Activity activity){

        try {
            // Pairs the action with a parsed URI; for example ACTION_VIEW with a market link opens
            // the store. If no app handles it, the catch shows the no_app_available toast.
            Intent i = new Intent(action);
            i.setData(Uri.parse(mURL));
            activity.startActivity(i);
        }
        catch (Exception e) {
            //missing application
            showToastMessage(getStringFromResources(R.string.no_app_available, activity), activity);
            e.printStackTrace();
        }

    }

    //START EXTERNAL ACTIVITY SECTION: share data using an external app
    //Picks a sharing app (set the share data)
    public static void startExternalActivity(String dataToShare, Activity activity){
        try {
            //implicit intent
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // Plain text goes out through a chooser titled with R.string.share, so the user picks
            // the receiving app on every call.
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, dataToShare);
            activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.share)));
        }
        catch (Exception e) {
            //missing application
            showToastMessage(getStringFromResources(R.string.no_app_available, activity), activity);
            e.printStackTrace();
        }
    }

    //START EXTERNAL ACTIVITY SECTION: share email
    //Set addressto, subject and body of email
    public static void startEmailActivity(Activity activity, String[] addressto, String subject, String body){

        try {
            Resources resources = activity.getResources();

            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setType("message/rfc822");

            //subject and body prefilled
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);
            //send only to an email client
            i.setData(Uri.parse("mailto:"));

            // EXTRA_EMAIL expects a String array, which is why the recipients arrive as String[].
            i.putExtra(Intent.EXTRA_EMAIL, addressto);

            //use Intent wrapper to split between other email clients
            activity.startActivity(Intent.createChooser(i, resources.getString(R.string.send_email)));

        }
        catch (android.content.ActivityNotFoundException ex) {
            // ActivityNotFoundException, raised when no email client resolves, produces the same
            // toast as any other exception below.
            showToastMessage(getStringFromResources(R.string.no_app_available, activity), activity);
            ex.printStackTrace();
        }
        catch (Exception ex) {
            showToastMessage(getStringFromResources(R.string.no_app_available, activity), activity);
            ex.printStackTrace();
        }

    }

    //return support email subject
    public static String getSupportEmailSubject(Context context){
        //app name
        String appName = context.getResources().getString(R.string.app_name);
        //app version
        String appVersion = "";

        //app version
        try {
            // Flag 0 asks only for basic package info, which includes versionName.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                //Version name
                appVersion = packageInfo.versionName;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Worked: an app name A with version B gives "A (B)"; a null or empty versionName leaves
        // the bare app name.
        if(isValidValue(appVersion))
            appName += " (" + appVersion + ")";

        return appName;
    }

    //SOFT KEYBOARD

    //hide the keyboard
    public static void hideKeyboard(Activity activity, View viewToHide) {

        // A null view is ignored; the view's window token identifies which window's keyboard to
        // close.
        if(viewToHide != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewToHide.getWindowToken(), 0);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    //show the keyboard
    public static void showKeyboard(Activity activity, View viewToShow) {

        // A null view is ignored, and failures are only logged.
        if(viewToShow != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(viewToShow, 0);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    //copy to clipboard
    public static void copyToClipboard(String text, Context context){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Copied text" is the clip's label, and a toast confirms the copy afterwards. Unlike most
        // helpers here, nothing is caught, so exceptions reach the caller.
        ClipData clip = ClipData.newPlainText("Copied text", text);
        clipboard.setPrimaryClip(clip);
        showToastMessage(getStringFromResources(R.string.text_copied_to_the_clipboard, context), context);
    }

}
