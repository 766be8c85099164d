/*
 * Builds the small message sent as a heartbeat. It copies the type and only the sonar mode out of
 * a full MsgContentBean and marks itself as a heartbeat. The SerializedName annotations fix the
 * JSON field names Gson uses.
 */
package com.caltelio.common.model;

import app.sonar.ui.MessageType;

import com.google.gson.annotations.SerializedName;

public class HeartBeatBean {

    @SerializedName("body")
    private Body body;
    @SerializedName("isHeartBeat")
    private boolean isHeartBeat;
    @SerializedName("type")
    private MessageType type;

    /**
     * The source must be non-null. Its getBody creates an empty body when none exists, so
     * sonarMode may be copied as null.
     */
    public HeartBeatBean(MsgContentBean msgContentBean) {
        this.type = msgContentBean.getType();
        // Always true here, and no setter changes it afterwards.
        this.isHeartBeat = true;
        this.body = new Body();
        this.body.setSonarMode(msgContentBean.getBody().getSonarMode());
    }

    public static class Body {

        @SerializedName("sonarMode")
        private String sonarMode;

        public String getSonarMode() {
            return this.sonarMode;
        }

        public void setSonarMode(String sonarMode) {
            this.sonarMode = sonarMode;
        }
    }

    public Body getBody() {
        return this.body;
    }

    public MessageType getType() {
        return this.type;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public void setType(MessageType type) {
        this.type = type;
    }
}
