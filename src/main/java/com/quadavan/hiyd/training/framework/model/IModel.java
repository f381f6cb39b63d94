/*
 * Marker interface with no members, implemented by every request model here.
 */
package com.quadavan.hiyd.training.framework.model;

public interface IModel {
}
