package com.syvolor.shares.net.shares;

/**
 * Answers of the share servers' requests, as ResponseHandler hands them on.
 */
public final class ReportApi {

    public interface Callback {
        void onSuccess(String response);

        void onFailure(Throwable e);
    }
}
