package com.tcs.djb.mr.crop;

/**
 * Steps of a screen that takes a photo and crops it under a crop window.
 */
public interface Cropper {

    void createTempFile();

    void findViews();

    void hideCropping();

    void initClickListener();

    void initViews();

    void makeLayoutSquare();

    void onGetImages(String action);

    void showCropping();

    void takePic();
}
