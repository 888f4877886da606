// Stand-in for the AppsFlyer Android SDK's AFInAppEventType (not served as a plain jar):
// the event names the callers send.
package com.appsflyer;

public interface AFInAppEventType {
    String COMPLETE_REGISTRATION = "af_complete_registration";
    String ACHIEVEMENT_UNLOCKED = "af_achievement_unlocked";
    String TUTORIAL_COMPLETION = "af_tutorial_completion";
    String LEVEL_ACHIEVED = "af_level_achieved";
}
