// Stand-in for the AerServ SDK (not served by any registry):
// the events reported to an AerServEventListener.
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY,
    AD_LOADED,
    AD_IMPRESSION,
    AD_CLICKED,
    AD_COMPLETED,
    AD_DISMISSED,
    AD_FAILED,
    VC_READY,
    VC_REWARDED
}
