/*
 * Holds one image folder: its name, its image items and a count.
 */
package com.cyteren.choiseimgs;

import java.util.List;

/**
 * 文件名：ImageBucket
 * 描  述：封装图片文件夹
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
