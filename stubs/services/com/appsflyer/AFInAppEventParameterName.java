// Stand-in for the AppsFlyer Android SDK's AFInAppEventParameterName (not served as a plain jar):
// the parameter names the callers send.
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REGSITRATION_METHOD = "af_registration_method";
    String DESCRIPTION = "af_description";
    String SUCCESS = "af_success";
    String LEVEL = "af_level";
}
