/*
 * A login screen whose afterViews always turns vCode on.
 */
package com.quadavan.hiyd.welcome;

public class LoginInterceptActivity extends LoginBaseActivity{

    void afterViews() {
        vCode = true;
    }
}
