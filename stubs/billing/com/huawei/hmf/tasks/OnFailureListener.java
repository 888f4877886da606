// Stand-in for the Huawei HMS task API (com.huawei.hmf.tasks), as returned by the HMS IAP client stand-in.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
