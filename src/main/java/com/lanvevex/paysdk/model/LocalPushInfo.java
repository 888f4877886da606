/*
 * Describes a local push notification, built only through the nested Builder. A caller starts with
 * Builder.create, sets icon, image, timing, text and action values with chained setters, and calls
 * build. build copies the builder's current values into a new LocalPushInfo, which outside this
 * package is read only through getters.
 */
package com.lanvevex.paysdk.model;

import com.lanvevex.common.IPublic;

public class LocalPushInfo implements IPublic {

    /**
     * These empty-string initializers are overwritten in the constructor, so any string the
     * builder left unset reads back as null, not "".
     */
    String bigIconUrl = "";
    String bigIconFilePath = "";
    String smallIconUrl = "";
    String smallIconFilePath = "";
    String contentImageUrl = "";
    String contentImageFilePath = "";
    String messageId = "";
    int groupId = 0;
    long startTime = 0;
    long timeInterval = 0;
    int repeat = 0;
    String title = "";
    String body = "";

    /**
     * Values intended for actionType. The builder starts at ACTION_OPEN_APP and accepts any int
     * without checking.
     */
    public static final int ACTION_OPEN_APP = 0;
    public static final int ACTION_OPEN_URL = 1;
    public static final int ACTION_OPEN_DEEPLINK = 2;

    /**
     * Package-private with no getter, so these two fields are reachable only from within this
     * package.
     */
    int actionType = 0;
    String actionURI = "";

    /**
     * Private, so Builder.build is the only way to create an instance. All fifteen fields are
     * copied: numbers by value and strings by reference.
     */
    private LocalPushInfo(Builder builder) {
        this.bigIconFilePath = builder.bigIconFilePath;
        this.bigIconUrl = builder.bigIconUrl;
        this.smallIconFilePath = builder.smallIconFilePath;
        this.smallIconUrl = builder.smallIconUrl;
        this.contentImageFilePath = builder.contentImageFilePath;
        this.contentImageUrl = builder.contentImageUrl;
        this.messageId = builder.messageId;
        this.groupId = builder.groupId;
        this.startTime = builder.startTime;
        this.timeInterval = builder.timeInterval;
        this.repeat = builder.repeat;
        this.title = builder.title;
        this.body = builder.body;
        this.actionType = builder.actionType;
        this.actionURI = builder.actionURI;

    }

    public String getBigIconUrl() {
        return bigIconUrl;
    }

    public String getBigIconFilePath() {
        return bigIconFilePath;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public String getSmallIconFilePath() {
        return smallIconFilePath;
    }

    public String getContentImageUrl() {
        return contentImageUrl;
    }

    public String getContentImageFilePath() {
        return contentImageFilePath;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getGroupId() {
        return groupId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * Collects values before build. Only actionType and actionURI have explicit defaults, so the
     * numeric fields start at 0 and the other strings start at null.
     */
    public static class Builder implements IPublic {

        String bigIconUrl;
        int actionType = ACTION_OPEN_APP;
        String actionURI = "";
        String bigIconFilePath;
        String smallIconUrl;
        String smallIconFilePath;
        String contentImageUrl;
        String contentImageFilePath;
        String messageId;
        int groupId;
        long startTime;
        long timeInterval;
        int repeat;
        String title;
        String body;

        /**
         * Private so that create is the only entry point.
         */
        private Builder() {

        }

        public static Builder create() {
            return new Builder();
        }

        public Builder bigIconUrl(String val) {
            bigIconUrl = val;
            return this;
        }

        /**
         * Sets bigIconFilePath, despite the shorter method name.
         */
        public Builder bigIconPath(String val) {
            bigIconFilePath = val;
            return this;
        }

        public Builder smallIconUrl(String val) {
            smallIconUrl = val;
            return this;
        }

        public Builder smallIconFilePath(String val) {
            smallIconFilePath = val;
            return this;
        }

        public Builder contentImageUrl(String val) {
            contentImageUrl = val;
            return this;
        }

        /**
         * Likewise sets contentImageFilePath.
         */
        public Builder contentImagePath(String val) {
            contentImageFilePath = val;
            return this;
        }

        /**
         * Stored as given with no range check, so negative values pass through unchanged.
         */
        public Builder startTime(long val) {
            startTime = val;
            return this;
        }

        public Builder timeInterval(long val) {
            timeInterval = val;
            return this;
        }

        /**
         * repeat remains 0 if this is never called.
         */
        public Builder repeat(int val) {
            this.repeat = val;
            return this;
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder body(String val) {
            body = val;
            return this;
        }

        public Builder groupId(int val) {
            groupId = val;
            return this;
        }

        public Builder messageId(String val) {
            messageId = val;
            return this;
        }

        public Builder actionType(int val) {
            actionType = val;
            return this;
        }

        public Builder actionURI(String val) {
            actionURI = val;
            return this;
        }


        /**
         * Can be called more than once, and each call makes a separate instance from the values
         * set so far. For example, build, then title("B"), then build again gives two objects
         * whose titles differ.
         */
        public LocalPushInfo build() {
            return new LocalPushInfo(this);
        }
    }
}
