/*
 * Set-only body of a phone login; LoginPerfectForm inherits both fields for phone binding.
 */
package com.quarevo.shiyan.form;

public class LoginPhoneForm {

    private String phone;
    private String verifyCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
