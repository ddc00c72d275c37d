/*
 * Event carrying a ThirdLoginForm from a QQ login. The form is fixed in the constructor and has
 * only a getter.
 */
package com.quarevo.shiyan.event;

import com.quarevo.shiyan.third.ThirdLoginForm;

public class QqLoginEvent extends BaseEvent {
    private ThirdLoginForm userBean;

    public QqLoginEvent(ThirdLoginForm userBean){
        this.userBean = userBean;
    }

    public ThirdLoginForm getUserBean() {
        return userBean;
    }
}
