/*
 * Event payload whose int code tells receivers what it carries, with an optional text, up to two
 * objects and a client id. Each constructor fills a different subset of these, and the fields it
 * leaves out stay null.
 */
package com.caltelio.common.model;

public class MessageEvent {
    private String clientId;
    private int code;
    private Object object;
    /**
     * No constructor sets this field; it is filled only through setObject2.
     */
    private Object object2;
    private String str;

    public MessageEvent(int code) {
        this.code = code;
    }

    /**
     * When the second argument is a String or a bare null, Java picks this overload over the
     * Object one because String is more specific, so the value lands in str, not in object.
     */
    public MessageEvent(int code, String str) {
        this.code = code;
        this.str = str;
    }


    public MessageEvent(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public MessageEvent(int code, String str, Object object) {
        this.code = code;
        this.str = str;
        this.object = object;
    }

    /**
     * Fills every field except object2.
     */
    public MessageEvent(int code, String str, Object object, String clientId) {
        this.code = code;
        this.str = str;
        this.object = object;
        this.clientId = clientId;
    }

    public MessageEvent(int code, Object object, String clientId) {
        this.code = code;
        this.object = object;
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public int getCode() {
        return code;
    }

    public Object getObject() {
        return object;
    }

    public Object getObject2() {
        return object2;
    }

    public String getStr() {
        return str;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setObject2(Object object2) {
        this.object2 = object2;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
