/*
 * Mutable holder for one media item: its type, path, thumbnail path, state, a bendi flag and a
 * picturenu value. Besides getters and setters, it offers a check for whether a path is set and a
 * file-name helper.
 */
package valrenia.preventloseld.utils;

import java.io.File;

public class Resource {
    private int mType;
    /**
     * Starts empty, so needUpload returns false until setmPath gives it a non-empty value.
     */
    private String mPath = "";
    private String mThumbnailPath;
    private int mState = 0;
    private boolean bendi;
    private int picturenu;
    public boolean getBendi() {
        return bendi;
    }

    public void setBendi(boolean bendi) {
        this.bendi = bendi;
    }
    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String mPath) {
        this.mPath = mPath;
    }

    public String getmThumbnailPath() {
        return mThumbnailPath;
    }

    public void setmThumbnailPath(String mThumbnailPath) {
        this.mThumbnailPath = mThumbnailPath;
    }

    public int getmState() {
        return mState;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    /**
     * True only for a non-null, non-empty path; for example, null or "" both give false.
     */
    public boolean needUpload() {
        return mPath != null && !mPath.isEmpty();
    }

    /**
     * Works on the argument, not on mPath. It returns null for a null path or a missing file,
     * otherwise the last name segment; for example, /a/b/c.jpg gives c.jpg.
     */
    public String getFileName(String strFilePath) {
        if (strFilePath == null)
            return null;

        File file = new File(strFilePath);
        if (!file.exists())
            return null;

        return file.getName();
    }

    public int getPicturenu() {
        return picturenu;
    }

    public void setPicturenu(int picturenu) {
        this.picturenu = picturenu;
    }
}
