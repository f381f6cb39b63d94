/*
 * Plain mutable pair; the adapter reads key and value each time a row is typed or bound.
 */
package com.quadavan.hiyd.training.base;

/**
 * One row of a BaseListAdapter list: key is the row's view type, value the data bound to its holder.
 */
public class ViewItemData {

    public int key;
    public Object value;

    public ViewItemData(int key, Object value) {
        this.key = key;
        this.value = value;
    }
}
