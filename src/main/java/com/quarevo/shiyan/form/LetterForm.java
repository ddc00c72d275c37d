/*
 * Set-only request body pairing a letter's text with a user id.
 */
package com.quarevo.shiyan.form;

public class LetterForm {

    private String content;
    private String userId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
