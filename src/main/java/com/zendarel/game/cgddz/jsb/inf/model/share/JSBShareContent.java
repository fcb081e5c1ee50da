/*
 * Bean of six string fields, each with a plain getter and setter for a JSON mapper; a key that is
 * absent stays null. Its property names line up with ShareDialog's setters: title, content, url,
 * imagePath and ext by name, and image with setImageUrl.
 */
package com.zendarel.game.cgddz.jsb.inf.model.share;

/**
 * The content of a share.
 */
public class JSBShareContent {

    private String title;

    private String content;

    private String url;

    private String image;

    private String imagePath;

    private String ext;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
