// Stand-in for the AppsFlyer SDK (not served by any registry): holds the callback interface b
// through which the SDK reports a deep-link attribution (ˎ) or its failure (ॱ).
package com.appsflyer;

import java.util.Map;

interface t {
    interface b {
        void ॱ(String error);

        void ˎ(Map<String, String> attribution);
    }
}
