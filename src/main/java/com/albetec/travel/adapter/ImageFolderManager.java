/*
 * Holds one process-wide pair of image lists: the images of the folder being browsed and the
 * images the user has picked. getInstance creates the single instance lazily. Every caller then
 * reads and writes the same lists, which are returned directly, so a change made through a
 * returned list is seen by all callers.
 */
package com.albetec.travel.adapter;

import com.albetec.travel.model.local.ImageFolderBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

public class ImageFolderManager extends Observable{
    private static ImageFolderManager instance;
    public static Object lock = new Object();
    private List<ImageFolderBean> folderImages = new ArrayList<ImageFolderBean>();
    private List<ImageFolderBean> selectedImages = new ArrayList<ImageFolderBean>();


    /**
     * The null check is repeated inside the lock so that two threads which both saw null create
     * only one instance.
     */
    public static ImageFolderManager getInstance() {
        if (instance == null) {
            synchronized (ImageFolderManager.class) {
                if (instance == null) {
                    instance = new ImageFolderManager();
                }
                return instance;
            }
        }
        return instance;
    }


    private ImageFolderManager() {

    }

    public void setFolderImages(Collection<? extends ImageFolderBean> images) {
        // Replaces the contents rather than the list object, so references taken from
        // getFolderImages stay valid; a null collection just empties the list.
        folderImages.clear();
        if (images != null) {
            folderImages.addAll(images);
        }
    }

    public List<ImageFolderBean> getFolderImages() {
        return folderImages;
    }

    public List<ImageFolderBean> getSelectedImages() {
        return selectedImages;
    }

    public void clearSelectedImages() {
        selectedImages.clear();
    }
}
