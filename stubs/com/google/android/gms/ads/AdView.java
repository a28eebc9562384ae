// Stand-in for the ad SDK's AdView: ad services are not rebuilt here. The app only declares fields
// of this type, so an empty class is all it needs.
package com.google.android.gms.ads;

public class AdView {
}
