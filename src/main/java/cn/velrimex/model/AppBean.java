package cn.velrimex.model;

import android.graphics.Bitmap;

/**
 * Mutable holder for one app listing: name, icon reference, sizes, download URL and description as
 * strings, plus an optional decoded Bitmap. Each field is set and read on its own through
 * accessors with no validation, and icon has a setter but no getter.
 */
public class AppBean {
    private String name;
    private String icon;
    private String downloadSize;
    private String downloadUrl;
    private String size;
    private String description;
    /**
     * Decoded icon image, kept beside the icon string. It stays null until setIconBitmap is
     * called.
     */
    private Bitmap iconBitmap;

    public String getName() {
        return name;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadSize() {
        return downloadSize;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getSize() {
        return size;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Lists every string field but leaves out iconBitmap, so the text form never contains
        // image data.
        return "AppBean [name=" + name + ", icon=" + icon
                + ", downloadSize=" + downloadSize + ", downloadUrl="
                + downloadUrl + ", size=" + size + ", description="
                + description + "]";
    }
    
}
