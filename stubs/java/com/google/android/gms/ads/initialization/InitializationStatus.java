// Stand-in for Google Mobile Ads (not served here): only the type this app names.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
