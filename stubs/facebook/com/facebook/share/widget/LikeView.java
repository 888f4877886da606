// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
// A plain button: a click by the account signed in on the device likes or unlikes the object;
// with nobody signed in it does nothing, and with no object it reports an error.
package com.facebook.share.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LikeView extends Button {

    public enum Style {
        STANDARD,
        BUTTON
    }

    public enum ObjectType {
        UNKNOWN,
        PAGE
    }

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    /** User ids that like each object. */
    private static final Map<String, Set<String>> likes = new HashMap<>();

    private Style style = Style.STANDARD;
    private String objectId;
    private OnErrorListener onErrorListener;

    public LikeView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        refresh();
    }

    public void setLikeViewStyle(Style style) {
        this.style = style;
        refresh();
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        refresh();
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    private void toggleLike() {
        AccessToken account = AccessToken.getSignedInAccount();
        if (account == null)
            return;
        if (objectId == null || objectId.length() == 0) {
            if (onErrorListener != null)
                onErrorListener.onError(new FacebookException("No object to like"));
            return;
        }
        synchronized (likes) {
            Set<String> users = likes.get(objectId);
            if (users == null)
                likes.put(objectId, users = new HashSet<>());
            if (!users.remove(account.getUserId()))
                users.add(account.getUserId());
        }
        refresh();
    }

    private void refresh() {
        AccessToken account = AccessToken.getSignedInAccount();
        Set<String> users;
        synchronized (likes) {
            users = objectId != null && likes.containsKey(objectId) ? new HashSet<>(likes.get(objectId)) : new HashSet<String>();
        }
        String text = account != null && users.contains(account.getUserId()) ? "Liked" : "Like";
        setText(style == Style.STANDARD ? text + " " + users.size() : text);
    }
}
