/*
 * Marks objects that release their resources through a single dispose call.
 */
package com.quadavan.hiyd.photo.imagezoom.utils;

public interface IDisposable {

    void dispose();
}
