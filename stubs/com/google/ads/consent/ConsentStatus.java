// Stand-in for the ad consent library, which no registry here serves: only the members this app calls.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
