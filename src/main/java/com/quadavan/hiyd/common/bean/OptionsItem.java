/*
 * Serializable value holding a numeric id, an item text and a tips text, all set together by the
 * constructor.
 */
package com.quadavan.hiyd.common.bean;

import java.io.Serializable;

public class OptionsItem implements Serializable {

    public int id;

    public String item;

    public String tips;


    public OptionsItem(int id, String item, String tips) {
        this.id = id;
        this.item = item;
        this.tips = tips;
    }
}
