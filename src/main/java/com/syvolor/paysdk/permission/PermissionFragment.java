/*
 * Headless fragment that runs runtime permission requests for an activity and routes the results
 * back. ensurePermissions builds a runnable that drops permissions already granted. If none remain
 * it calls onGranted directly; otherwise it requests the rest with code 10001 and stores the
 * callback under the joined names of exactly those permissions. When the fragment is not attached
 * yet, the runnable is queued and run from onAttach. onRequestPermissionsResult looks the callback
 * up by the same join and reports denied or granted.
 */
package com.syvolor.paysdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.syvolor.paysdk.permission.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PermissionFragment extends Fragment {

    /**
     * Keyed by joinStrings of the requested array, so two pending requests for the same set share
     * one entry and the later callback wins.
     */
    private HashMap<String, PermissionCallback> callbacks;
    private boolean attached;
    /**
     * Work asked for before attachment, run in insertion order by onAttach.
     */
    private ArrayList<Runnable> pendingActions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
        // An exception in one queued action ends the loop, so later actions in the list do not
        // run. The exception is only printed.
        try {
            if (pendingActions != null && !pendingActions.isEmpty()) {
                for (int i = 0; i < pendingActions.size(); i++) {
                    Runnable action = pendingActions.get(i);
                    action.run();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Activity activity = this.getActivity();
        // Other request codes and empty result arrays are ignored, and the stored callback is not
        // called.
        if (requestCode == 10001 && grantResults != null && grantResults.length > 0) {
            List<String> declinedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    declinedPermissions.add(permissions[i]);
                }
            }
            // The key matches only if the returned permission names come back in the same order as
            // requested, so the join gives the same string.
            PermissionCallback callback = callbacks == null ? null : callbacks.get(PermissionUtil.joinStrings(permissions));
            // One refusal is enough. For example, results of granted and denied for two
            // permissions leave one declined entry, which leads to onDenied.
            if (declinedPermissions.size() > 0) {
                // 如果首次申请失败，则记录下首次申请完成，目的记录系统权限弹窗首次点击情况
                PermissionUtil.markFirstAskDone(activity);
                if (callback != null) {
                    callback.onDenied();
                }
            } else if (callback != null) {
                callback.onGranted();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void ensurePermissions(final Context context, final PermissionCallback callback, final String[] permissions) {
        if (pendingActions == null) {
            pendingActions = new ArrayList<>();
        }
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                List<String> requirePermissions = new ArrayList<>();
                for (String perm : permissions) {
                    if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                        requirePermissions.add(perm);
                    }
                }
                if (requirePermissions.size() > 0) {
                    String[] requested = requirePermissions.toArray(new String[]{});
                    callbacks.put(PermissionUtil.joinStrings(requested), callback);
                    requestPermissions(requested, 10001);
                } else {
                    // When everything is already held no system prompt appears, and onGranted runs
                    // right away, or inside onAttach if the work was queued.
                    callback.onGranted();
                }
            }
        };
        // Before onAttach has run, the work waits in pendingActions.
        if (attached) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }
}
