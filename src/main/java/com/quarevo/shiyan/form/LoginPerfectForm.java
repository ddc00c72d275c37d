package com.quarevo.shiyan.form;

/**
 * Binds a phone to the signed-in account: the same phone and code as a phone login.
 */
public class LoginPerfectForm extends LoginPhoneForm {
}
