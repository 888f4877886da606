// Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid, served only as an AAR).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
