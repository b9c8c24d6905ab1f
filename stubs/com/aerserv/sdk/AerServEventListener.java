// Stand-in for the AerServ SDK (not served by any registry):
// the listener of a placement's events. AD_FAILED carries the reason (String) and the code
// (Integer); VC_READY and VC_REWARDED carry an AerServVirtualCurrency; other events carry nothing.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
