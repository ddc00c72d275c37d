/*
 * Request body of a complaint: type and object together identify what is reported, content holds
 * the complaint text; fields are set-only.
 */
package com.quarevo.shiyan.form;

public class ComplaintForm {

    private String type;//举报对象类型，如 USER
    private String object;//举报对象ID
    private String content;

    public void setType(String type) {
        this.type = type;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
