// Stand-in for the mobile ads SDK, which no registry here serves: only the members this app calls.
package com.google.ads.mediation.admob;

/**
 * Names the network whose extras an ad request carries.
 */
public class AdMobAdapter {
}
