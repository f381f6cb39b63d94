/*
 * A serializable value holder for one album in a list: a name, a photo count, a cover path and id,
 * and whether it is the chosen one. increaseCount adds one per call.
 */
package com.quadavan.hiyd.photo.model;

import java.io.Serializable;

/**
 * One album of the media store: its name, how many photos it holds and the path of its cover.
 */
public class AlbumModel implements Serializable {
	/**
	 * Fixed, so serialized albums stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public String name;
	public int count;
	/** Path of the cover photo. */
	public String recent;
	/** Media store id of the cover photo. */
	public long id;
	public boolean isCheck;

	/**
	 * Leaves id at 0 and isCheck false; callers set id themselves.
	 */
	public AlbumModel(String name, int count, String recent) {
		this.name = name;
		this.count = count;
		this.recent = recent;
	}

	public AlbumModel(String name, int count, String recent, boolean isCheck) {
		this(name, count, recent);
		this.isCheck = isCheck;
	}

	/**
	 * Not synchronized; counting from several threads at once can lose increments.
	 */
	public void increaseCount() {
		count++;
	}
}
