/*
 * Event carrying a string code that is set only through the constructor.
 */
package com.quarevo.shiyan.event;

public class WxAuthEvent extends BaseEvent {

    private String code;

    public WxAuthEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
