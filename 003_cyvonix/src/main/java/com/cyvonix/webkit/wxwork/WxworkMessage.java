/*
 * Abstract base holding shared addressing fields for a message: user, party and tag recipients, a
 * message type string and an agent id, each with a plain getter and setter that does no checks.
 */
package com.cyvonix.webkit.wxwork;

public abstract class WxworkMessage {

    private String touser;

    private String toparty;

    private String totag;

    private String msgtype;

    /**
     * A boxed Integer, so the agent id stays null until set instead of defaulting to 0 as a
     * primitive would.
     */
    private Integer agentid;

    public WxworkMessage() {
    }

    public String getTouser() {
        return touser;
    }

    public String getToparty() {
        return toparty;
    }

    public String getTotag() {
        return totag;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public Integer getAgentid() {
        return agentid;
    }

    public void setTouser(final String touser) {
        this.touser = touser;
    }

    public void setToparty(final String toparty) {
        this.toparty = toparty;
    }

    public void setTotag(final String totag) {
        this.totag = totag;
    }

    public void setMsgtype(final String msgtype) {
        this.msgtype = msgtype;
    }

    public void setAgentid(final Integer agentid) {
        this.agentid = agentid;
    }
}
