// Stand-in for the outside ad SDK's com.mopub.jlog.LManager (not served): only the event
// callback interface the callers implement.
package com.mopub.jlog;

import java.util.Map;

public class LManager {
    public interface AdsEventInterface {
        void onEvent(String type, Map data);
    }
}
