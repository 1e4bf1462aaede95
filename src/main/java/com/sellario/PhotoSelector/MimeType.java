/*
 * Image types the selector can filter on: each constant's toString gives the MIME string used in
 * MediaStore queries and GIF checks, and ofImage returns a new set of all five.
 */
package com.sellario.PhotoSelector;

import java.util.EnumSet;
import java.util.Set;

/**
 * Function: 可选择的媒体类型
 */
public enum MimeType {

    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mMimeTypeName;

    MimeType(String mimeTypeName) {
        mMimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }
}
