/*
 * Remote file metadata.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.util.FileUtils;

import java.io.File;
import java.util.UUID;

public class FileInfo extends BaseEntity {

    public String name;
    public String url;
    public String backupsUrl;
    public int size;
    public int fileType;
    public int length;

    /**
     * Builds a path under resources/<fileType> named by a name-based UUID of the url's bytes, so
     * the same url and fileType always map to the same local file.
     */
    public String getLocalPath(){
        return new File(FileUtils.getFileDir(BaseApplication.app, "resources/" + fileType), UUID.nameUUIDFromBytes(url.getBytes()).toString()).getAbsolutePath();
    }

}
