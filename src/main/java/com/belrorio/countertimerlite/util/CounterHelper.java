package com.belrorio.countertimerlite.util;

import android.content.Context;
import android.widget.Toast;

import com.belrorio.countertimerlite.R;

/**
 * Arithmetic and bound checks for counter values. A timer value of 0 means no upper bound is set.
 */
public class CounterHelper {

    //check if the value is multiple of...
    public static boolean isMultiple(int divisor, int numberToCheck){
        // A divisor of 0 throws ArithmeticException. Negative multiples also pass, e.g. -6 % 3 ==
        // 0.
        return numberToCheck % divisor == 0;
    }

    //calculate the percentage
    public static long getPercentage(int valueToCalculate, int referenceValue){
        long percentage = 0;

        try {
            // The division is done in double, so a referenceValue of 0 does not throw. It gives
            // Infinity or NaN, which Math.round turns into Long.MAX_VALUE/MIN_VALUE or 0. Example:
            // 1 of 3 gives 33.33, which rounds to 33.
            double ratio = ((double)valueToCalculate / referenceValue) * 100f;
            percentage = Math.round(ratio);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return percentage;
    }

    public static int getMinusResultValue(Context context,
                                          int currentValue,
                                          int value) {
        int finalValue = currentValue - value;

        // Subtracting a positive value from a negative one can wrap past Integer.MIN_VALUE to a
        // positive result. For example, MIN_VALUE - 1 == MAX_VALUE. That sign flip marks the
        // overflow, and the current value is then kept.
        if (currentValue < 0 && finalValue > 0) {
            try {
                Toast.makeText(context, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                //reset
                //int is too big in "-" (minus) directly
                finalValue = currentValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return finalValue;
    }

    public static int getPlusResultValue(Context context,
                                         int currentValue,
                                         int value) {
        int finalValue = currentValue + value;

        // Adding to a positive value can wrap past Integer.MAX_VALUE to a negative result. For
        // example, MAX_VALUE + 1 == MIN_VALUE. The current value is then kept.
        if (currentValue > 0 && finalValue < 0) {
            try {
                Toast.makeText(context, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                //reset
                //int is too big in "+" (plus) directly
                finalValue = currentValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return finalValue;
    }

    /**
     * A null or empty currentText gives "" rather than the increment alone.
     */
    public static String getPreviousText(String currentText, String increment) {
        //store the current increment value text and set the increment relative text
        return Globals.isValidValue(currentText) ? (currentText + increment) : "";
    }

    /**
     * With no target set (0), a timer can never be completed.
     */
    public static boolean canBeCompleted(int currentTimerValue, int timerValue) {
        //can't be completed when timer value is not set or when current timer value equals timer value
        return timerValue != 0 && currentTimerValue != timerValue;
    }

    public static boolean canBeReset(int currentTimerValue, int startValue) {
        //can't be reset when current timer value is equal to start value
        return currentTimerValue != startValue;
    }

    /**
     * Both max checks are false while timerValue is 0, whatever the current value.
     */
    public static boolean isMaxValueExceeded(int currentTimerValue, int timerValue) {
        //max value is exceeded when timer value is set and current timer value is bigger than timer value
        return timerValue != 0 && currentTimerValue > timerValue;
    }

    public static boolean isMaxValueReached(int currentTimerValue, int timerValue) {
        //max value is reached when timer value is set and current timer value equals timer value
        return timerValue != 0 && currentTimerValue == timerValue;
    }

    /**
     * The start value is always a bound. Unlike the timer value, it has no unset sentinel.
     */
    public static boolean isMinValueExceeded(int currentTimerValue, int startValue) {
        //min value is exceeded when current timer value is less than start value
        return currentTimerValue < startValue;
    }

    public static boolean isMinValueReached(int currentTimerValue, int startValue) {
        //min value is reached when current timer value is equal to start value
        return currentTimerValue == startValue;
    }

}
