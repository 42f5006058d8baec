package com.zaltatro.common.useraccount.app.login;

/** The login flow's controller, which the web page logic keeps a field for; it calls none of its members. */
public class LoginController {
}
