package com.cyteren.choiseimgs;

/**
 * One picture of an ImageBucket.
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected;
}
