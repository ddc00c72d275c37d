/*
 * Same shape as QqLoginEvent: it wraps a ThirdLoginForm that is fixed at construction and has only
 * a getter.
 */
package com.quarevo.shiyan.event;

import com.quarevo.shiyan.third.ThirdLoginForm;

public class WxLoginEvent extends BaseEvent {

    private ThirdLoginForm userBean;

    public WxLoginEvent(ThirdLoginForm userBean) {
        this.userBean = userBean;
    }

    public ThirdLoginForm getUserBean() {
        return userBean;
    }
}
