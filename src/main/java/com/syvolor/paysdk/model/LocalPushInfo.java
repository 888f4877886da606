/*
 * Describes a locally scheduled push notification: icon and content image sources, message and
 * group ids, timing, title and body, and the tap action. Instances come only from the nested
 * Builder. Builder.create() starts a chain of setters that ends in build(), which passes the
 * builder to the private constructor. That constructor copies all fifteen builder fields, so the
 * object holds exactly what the builder held at that moment.
 */
package com.syvolor.paysdk.model;

import com.syvolor.common.IPublic;

public class LocalPushInfo implements IPublic {
    /**
     * These "" initial values never survive construction, because the only constructor overwrites
     * every field from the builder. A builder string that was never set therefore arrives here as
     * null, not "".
     */
    String bigIconUrl = "";
    String bigIconFilePath = "";

    String smallIconUrl = "";
    String smallIconFilePath = "";


    String contentImageUrl = "";
    String contentImageFilePath = "";

    // 消息ID
    String messageId = "";
    // 组ID
    int groupId = 0;
    // 开始时间
    long startTime = 0;
    // 间隔
    long timeInterval = 0;
    // 重复
    int repeat = 0;
    // 标题
    String title = "";
    // 内容
    String body = "";

    // 跳转行为
    public static final int ACTION_OPEN_APP = 0;
    /**
     * These are the values intended for actionType. Nothing in this class reads them, and nothing
     * here checks them.
     */
    public static final int ACTION_OPEN_URL = 1;
    public static final int ACTION_OPEN_DEEPLINK = 2;

    /**
     * This default matches the builder's own default, so an untouched builder still yields
     * ACTION_OPEN_APP (0).
     */
    int actionType = ACTION_OPEN_APP;
    String actionURI = "";


    /**
     * The constructor is private so that build() is the only way to get an instance. Later builder
     * calls reassign the builder's own fields and leave this object unchanged.
     */
    private LocalPushInfo(final Builder builder) {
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
     * Each setter stores its argument unchecked and returns this so calls can chain. The same
     * builder can call build() again to get a separate object with the values set so far.
     */
    public static class Builder implements IPublic {
        String bigIconUrl;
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

        int actionType = ACTION_OPEN_APP;
        String actionURI = "";

        /**
         * The constructor is private, so builders are obtained through create().
         */
        private Builder() {

        }

        public static Builder create() {
            return new Builder();
        }

        public Builder bigIconUrl(final String bigIconUrl) {
            this.bigIconUrl = bigIconUrl;
            return this;
        }

        /**
         * This setter fills bigIconFilePath. contentImagePath below likewise fills
         * contentImageFilePath.
         */
        public Builder bigIconPath(final String bigIconFilePath) {
            this.bigIconFilePath = bigIconFilePath;
            return this;
        }

        public Builder smallIconUrl(final String smallIconUrl) {
            this.smallIconUrl = smallIconUrl;
            return this;
        }

        public Builder smallIconFilePath(final String smallIconFilePath) {
            this.smallIconFilePath = smallIconFilePath;
            return this;
        }

        public Builder contentImageUrl(final String contentImageUrl) {
            this.contentImageUrl = contentImageUrl;
            return this;
        }

        public Builder contentImagePath(final String contentImageFilePath) {
            this.contentImageFilePath = contentImageFilePath;
            return this;
        }

        /**
         * Any long is accepted here, and so are any timeInterval or repeat value. No unit or range
         * is enforced, and a value that is never set stays 0.
         */
        public Builder startTime(final long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder timeInterval(final long timeInterval) {
            this.timeInterval = timeInterval;
            return this;
        }

        public Builder repeat(final int repeat) {
            this.repeat = repeat;
            return this;
        }

        public Builder title(final String title) {
            this.title = title;
            return this;
        }

        public Builder body(final String body) {
            this.body = body;
            return this;
        }

        public Builder groupId(final int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder messageId(final String messageId) {
            this.messageId = messageId;
            return this;
        }


        /**
         * Any int is stored as given, not only the ACTION_ constants.
         */
        public Builder actionType(final int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder actionURI(final String actionURI) {
            this.actionURI = actionURI;
            return this;
        }

        /**
         * Each call returns a new LocalPushInfo.
         */
        public LocalPushInfo build() {
            return new LocalPushInfo(this);
        }
    }
}
