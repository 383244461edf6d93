/*
 * Reads and writes the user's ad consent through the consent SDK's ConsentInformation singleton,
 * then turns that consent into an AdMob request. getConsentStatus feeds
 * isPersonalizedAds(Context), and the boolean it returns can be passed to getAdRequest.
 * setConsentStatus records the user's choice in that same singleton. Only PERSONALIZED yields a
 * personalized request; null, UNKNOWN and NON_PERSONALIZED all lead to a request flagged
 * non-personalized.
 */
package com.belrorio.countertimerlite.util;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdsHelper {

    //consent status
    public static ConsentStatus getConsentStatus(Context context){
        ConsentInformation consentInformation =
                ConsentInformation.getInstance(context);
        //consent status may be one of: UNKNOWN, NON_PERSONALIZED, PERSONALIZED
        return consentInformation.getConsentStatus();
    }

    //consent info update
    public static void setConsentStatus(Context context, boolean isPersonalizedAds){
        ConsentInformation consentInformation =
                ConsentInformation.getInstance(context);

        // The boolean maps to exactly two statuses, so this method never stores UNKNOWN.
        if(isPersonalizedAds)
            consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
        else
            consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    //personalized ads
    public static boolean isPersonalizedAds(ConsentStatus consentStatus){
        // A null status counts as not personalized, so callers that have no status fall back to
        // non-personalized ads.
        if(consentStatus == null)
            return false;

        return consentStatus.equals(ConsentStatus.PERSONALIZED);
    }
    public static boolean isPersonalizedAds(Context context){
        return isPersonalizedAds(getConsentStatus(context));
    }

    //ad request
    public static AdRequest getAdRequest(boolean isPersonalizedAds){
        //apply settings
        AdRequest adRequest;

        // Worked: PERSONALIZED gives a plain request, while UNKNOWN or NON_PERSONALIZED gives one
        // whose AdMob extras bundle carries npa set to "1".
        if(isPersonalizedAds)
            adRequest = new AdRequest.Builder()
                    .build();
        else {
            //personalized ads refused
            //NPA: non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        return adRequest;
    }

}
