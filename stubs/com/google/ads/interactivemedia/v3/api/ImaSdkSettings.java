// Stand-in for the Google IMA SDK (not served by any registry):
// SDK settings; the stand-in has none to set.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    public ImaSdkSettings() {
    }
}
