// Replacement for kbeanie multipicker's ImagePickerCallback (not served here), written from its
// callers. Java, so that Kotlin overrides may take the list as List or MutableList.
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImagePickerCallback {
    void onImagesChosen(List<ChosenImage> images);

    void onError(String message);
}
