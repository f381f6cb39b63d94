/*
 * FileInfo for a video, with an added cover field.
 */
package com.quadavan.hiyd.training.db.remote;

public class InVideoFileInfo extends FileInfo {
    public String cover;
}
