package cn.com.obretec.smartedu.aiclass.entity;

/**
 * A picked image waiting to be compressed and handed to the page.
 */
public class ImageItem {
    public String path;
}
