/*
 * Parses a server reply with a "state" object holding code and msg, and an optional "data" object,
 * into a status and a data part.
 */
package com.syvolor.paysdk.register;

import com.lanvevex.common.util.JsonUtil;

import org.json.JSONObject;

public final class ApiResponse {
    private Status2 status;
    private JSONObject data;

    public final Status2 getStatus() {
        return status;
    }

    public final JSONObject getData() {
        return data;
    }

    /**
     * Null input returns null. Any parse failure, including a missing "state" (getJSONObject
     * throws), gives a response with code -5, an empty message and null data.
     */
    public final static ApiResponse parse(String input) {
        ApiResponse result = null;

        if (input != null) {
            try {
                JSONObject rootJson = new JSONObject(input);
                JSONObject statusJson = rootJson.getJSONObject("state");
                Status2 status = new Status2();
                if (statusJson == null) {
                    status.setCode(-5);
                } else {
                    // A missing code becomes -5 and a missing msg becomes "".
                    status.setCode(JsonUtil.getIntOrDefault(statusJson, "code", -5));
                    status.setMessage(JsonUtil.getStringOrDefault(statusJson, "msg", ""));
                }
                // Gives null when "data" is absent or not an object, so callers must check before
                // reading from it.
                JSONObject data = rootJson.optJSONObject("data");

                result = new ApiResponse();
                result.status = status;
                result.data = data;
            } catch (Exception ex) {
                result = new ApiResponse();
                result.status = new Status2();
                result.status.setCode(-5);
            }
        }

        return result;
    }

    public static final class Status2 {
        private int code;
        /**
         * Starts as "" so the failure paths still return a non-null message.
         */
        private String message = "";

        public final int getCode() {
            return code;
        }

        public final void setCode(int code) {
            this.code = code;
        }

        public final String getMessage() {
            return message;
        }

        public final void setMessage(String message) {
            this.message = message;
        }
    }
}
