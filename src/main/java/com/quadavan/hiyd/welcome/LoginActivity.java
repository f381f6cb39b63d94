/*
 * Adds to LoginBaseActivity the login button's first state, taken from the password field, and the
 * service agreement page, opened in WebActivity_.
 */
package com.quadavan.hiyd.welcome;

import com.quadavan.hiyd.common.activity.WebActivity_;

public class LoginActivity extends LoginBaseActivity {

    void afterViews() {
        // The watchers set the button only on edits, so its first state is set here
        changeLoginButtonState(password, password.getText());
    }

    void agreement() {
        WebActivity_.intent(this).url("https://www.service.example/serviceagreement.html").start();
    }
}
