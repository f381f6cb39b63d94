/*
 * Carries either a name or a user; whichever constructor is not used leaves its field null.
 */
package com.quadavan.hiyd.social.event;

import com.quadavan.hiyd.social.model.UserBean;

public class PostAtEvent {
    public String name;
    public UserBean user;

    public PostAtEvent(String name) {
        this.name = name;
    }

    public PostAtEvent(UserBean user) {
        this.user = user;
    }
}
