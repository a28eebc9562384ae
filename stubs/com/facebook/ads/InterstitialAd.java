// Stand-in for the ad SDK's InterstitialAd: ad services are not rebuilt here. The app only declares fields
// of this type, so an empty class is all it needs.
package com.facebook.ads;

public class InterstitialAd {
}
