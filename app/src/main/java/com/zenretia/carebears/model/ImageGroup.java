/*
 * Mutable bean for a titled group of image path strings plus two icon paths. PackAdapter shows
 * selectedPath for the selected tab and normalPath for the others. The images list is stored as
 * given.
 */
package com.zenretia.carebears.model;

import java.util.List;

public class ImageGroup {

    private String title;
    private String normalPath;
    private String selectedPath;
    private List<String> images;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getNormalPath() {
        return normalPath;
    }

    public void setNormalPath(String normalPath) {
        this.normalPath = normalPath;
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
    }
}
