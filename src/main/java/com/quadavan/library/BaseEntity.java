/*
 * Serializable base class whose only state is a public numeric id.
 */
package com.quadavan.library;

import java.io.Serializable;

public class BaseEntity implements Serializable {
    public long id;
}
