/*
 * Holds a tip id, a title and a body as strings, each null until set. The fields are
 * package-private, so code in the same package can also read and change them directly.
 */
package com.zaldalin.waterapp.model;

public class FcmTipMessage {
    String tipId;
    String title;
    String body;

    public String getBody() {
        return body;
    }

    public String getTipId() {
        return tipId;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTipId(String tipId) {
        this.tipId = tipId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
