/*
 * Plain holder for an entry with a resource id, name, id and update flag.
 */
package com.quadavan.hiyd.training.db.local;

public class QuickEntry {
	public int resid;
	public String name;
	public long id;
	public boolean hasUpdate;
}
