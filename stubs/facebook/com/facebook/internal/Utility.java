// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
package com.facebook.internal;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

public final class Utility {

    public interface GraphMeRequestWithCacheCallback {
        void onSuccess(JSONObject userInfo);

        void onFailure(FacebookException error);
    }

    /** Asks the graph stand-in for "me" with the given token; the answer comes on the main thread. */
    public static void getGraphMeRequestWithCacheAsync(String accessToken, final GraphMeRequestWithCacheCallback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("access_token", accessToken);
        parameters.putString("fields", "id,name,first_name,middle_name,last_name,link");
        new GraphRequest(null, "me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null)
                    callback.onFailure(new FacebookException(response.getError().getErrorMessage()));
                else
                    callback.onSuccess(response.getJSONObject());
            }
        }).executeAsync();
    }
}
