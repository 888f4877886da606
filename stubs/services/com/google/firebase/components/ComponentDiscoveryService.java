// Stand-in for Firebase's ComponentDiscoveryService (firebase-common, served only as an AAR): an
// empty service that only has to be declared in the manifest.
package com.google.firebase.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ComponentDiscoveryService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
