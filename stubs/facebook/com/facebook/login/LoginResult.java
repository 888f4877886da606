// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
