package cn.dornedex.btwbc.bean;

import android.graphics.Bitmap;

/**
 * A picked picture: its url, a local path or an uploaded URL (null for the "add" cell). The decoded
 * bitmap callers pass is not kept: nothing reads it back, and the list is written out with Gson.
 */
public class ScencePicBean {
    private String url;

    /**
     * The bitmap is accepted and dropped; only url is stored, and it may be null.
     */
    public ScencePicBean(String url, Bitmap bitmap) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
