/*
 * Wraps a drawable resource id that EffectUtil decodes into a sticker image.
 */
package com.quadavan.hiyd.photo.model;

import com.quadavan.library.BaseEntity;

public class Addon extends BaseEntity {

	public int res;

	public Addon(int res) {
		this.res = res;
	}
}
