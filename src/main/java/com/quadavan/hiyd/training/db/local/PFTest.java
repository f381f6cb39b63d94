/*
 * Serializable test entry: name, untyped value, exercise name, result text and index.
 */
package com.quadavan.hiyd.training.db.local;

import java.io.Serializable;

public class PFTest implements Serializable {

	public String name;
	public Object value;
	public String exerciseName;
	public String testResult;
	public int index;
}
