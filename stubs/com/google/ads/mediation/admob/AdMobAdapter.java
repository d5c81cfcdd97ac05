// Stand-in for Google Mobile Ads' AdMobAdapter (the ad network is not rebuilt): the class that names
// AdMob's extras in an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
