/*
 * Holds one chat picture as both a local file (path, size, selection flags) and an uploaded image
 * (url, server width and height, thumbnail, text), and can be passed between Android components as
 * a Parcelable. getMeasuredWidth and getMeasuredHeight read the display size lazily through
 * loadMeasurements, which decodes only the file bounds, and only while a stored size is not
 * positive. initMeasureCalculationExif fills the same fields from EXIF tags with rotation applied.
 * getThumbnailUrl derives a thumbnail address, bounded to 400 pixels, from url and the server
 * size, then caches it.
 */
package com.zaltatro.android.app.msgchat.image.entity;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.io.Serializable;

public class ChatImageItem implements Parcelable, PtcBaseEntity, Serializable {
	
	public String fileName;
	
    public String url;
    public int width;
    public int height;
    public String thumbnailUrl;
    /** The path that the upload server gave the image; the url is the server's domain before it. */
    public String uploadPath;
    public String text;  
    public int mark; 
    
    protected boolean selected;
    protected boolean originalSelected;
    protected String path;
    protected long size;
    /**
     * Measured sizes of the local file; 0 or less means not yet read, so both loaders try again.
     */
    protected int measuredWidth = 0;
    protected int measuredHeight = 0;
    private int picId;

	public ChatImageItem() {
		measuredWidth = 0;
		measuredHeight = 0;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int whichOne) {
		this.mark = whichOne;
	}
	
	public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean select) {
        this.selected = select;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The picture's file on this device (its path), empty for a picture only on the server. */
    public String getLocalPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isOriginalSelected() {
        return originalSelected;
    }

    public void setOriginalSelected(boolean originalSelected) {
        this.originalSelected = originalSelected;
    }

    /**
     * Decides by the path's extension alone, ignoring case and surrounding spaces; a null path is
     * not a GIF.
     */
    public boolean isGif() {
        if (path != null) {
            return path.toLowerCase().trim().endsWith(".gif");
        }
        return false;
    }

	@Override
    public String toString() {
        return "ImageEntry{" +
                "mPath='" + path + '\'' +
                ", mSize=" + size +
                ", isSelected=" + selected +
                ", isOriginalSelected=" + originalSelected +
				", filename='" + fileName + '\'' +
				", url='" + url + '\''+
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method but not the other shifts every later value.
     */
    protected ChatImageItem(Parcel in) {
		measuredWidth = 0;
		measuredHeight = 0;
        path = in.readString();
        size = in.readLong();
        measuredWidth = in.readInt();
        measuredHeight = in.readInt();
        originalSelected = in.readByte() != 0;
        
        this.fileName = in.readString();
        this.url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.thumbnailUrl = in.readString();
        this.text = in.readString();
        this.mark = in.readInt();
        this.selected = in.readByte() != 0;
        this.uploadPath = in.readString();
    }

	public void loadMeasurements() {
		if (StringUtils.isEmpty(this.path)) {
	        return;
	    }
		// Once both sizes are positive the file is not decoded again, so repeated getter calls are
		// cheap.
		if (this.measuredWidth <= 0 || this.measuredHeight <= 0) {
			BitmapFactory.Options bitmapOptions = BitmapUtils.getBitmapOptions(this.path);
			if (bitmapOptions != null) {
				this.measuredWidth = bitmapOptions.outWidth;
				this.measuredHeight = bitmapOptions.outHeight;
			}
		} 
	}
	
    public void initMeasureCalculationExif() {
        if (StringUtils.isEmpty(this.path)) {
            return;
        }
        if (this.measuredWidth <= 0 || this.measuredHeight <= 0) {
            try {
                ExifInterface exif = new ExifInterface(this.path);
                int rotate = 0;
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
                }

                int exifWidth = exif.getAttributeInt(
                        ExifInterface.TAG_IMAGE_WIDTH, 0);
                int exifHeight = exif.getAttributeInt(
                        ExifInterface.TAG_IMAGE_LENGTH, 0);

                // A 90 or 270 degree orientation swaps the sizes, e.g. EXIF width 4000 and length
                // 3000 rotated 90 give a measured 3000 by 4000.
                if (rotate == 90 || rotate == 270) {
                    this.measuredWidth = exifHeight;
                    this.measuredHeight = exifWidth;
                } else {
                    this.measuredWidth = exifWidth;
                    this.measuredHeight = exifHeight;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
	/**
	 * The first call may read the image file on the calling thread, through loadMeasurements.
	 */
	public int getMeasuredWidth() {
		loadMeasurements();
		return measuredWidth;
	}

	public int getMeasuredHeight() {
		loadMeasurements();
		return measuredHeight;
	}

    public static final Creator<ChatImageItem> CREATOR = new Creator<ChatImageItem>() { 
        public ChatImageItem createFromParcel(Parcel in) {
            return new ChatImageItem(in);
        }

        public ChatImageItem[] newArray(int size) {
            return new ChatImageItem[size];
        }
    };

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public int getPicId() {
		return this.picId;
	}

	public String getThumbnailUrl() {
		// With no url there is nothing to derive from, so "" is returned; a thumbnailUrl already
		// set, whether given or cached by an earlier call, takes precedence.
		String url = this.url;
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (!TextUtils.isEmpty(this.thumbnailUrl)) {
			return this.thumbnailUrl;
		}
		// Only images wider or taller than 400 get a size suffix; smaller ones use the full url as
		// their thumbnail.
		if (width > 400 || height > 400) {
			String extName = url.substring(url.lastIndexOf("."), url.length());
			String fullUrl;

			int preW = 400;
			int preH = 400;
			String sizeName;

			// Puts the longer side at 400 and scales the shorter one to keep the aspect ratio,
			// truncating: width 800 and height 600 give preH = (int)(400/800*600) = 300 and size
			// name 400x300, while width 500 and height 1000 give 200x400.
			if (this.height > this.width) {
				preW = (int) ((((float) preW) / this.height) * this.width);
				sizeName = preW + "x" + preH;
			} else if (this.height < this.width) {
				preH = (int) ((((float) preH) / this.width) * this.height);
				sizeName = preW + "x" + preH;
			} else {
				sizeName = "400x400";
			}

			// E.g. url a.jpg becomes a.jpg_400x300.jpg, with the extension taken from the url's
			// last dot and repeated; the result is cached for later calls.
			fullUrl = url + "_" + sizeName + extName;
			this.thumbnailUrl = fullUrl;
			return fullUrl;
		} else {
			return url;
		}
	}

	@Override
    public int describeContents() {
        return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.size);
        dest.writeInt(this.measuredWidth);
		dest.writeInt(this.measuredHeight);
        dest.writeByte((byte) (this.originalSelected ? 1 : 0));
        
        dest.writeString(this.fileName);
        dest.writeString(this.url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.text);
        dest.writeInt(this.mark);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeString(this.uploadPath);
    }
}
