/*
 * Scales bitmaps to a square, stretching other shapes: a 60x40 bitmap at size 20 becomes 20x20.
 */
package com.pribevel.utils

import android.graphics.Bitmap

object BitmapTransformer {
    /**
     * The bitmap scaled to size x size when size > 0; otherwise, as with -1, it is kept as it is.
     */
    fun transform(bitmap: Bitmap, size: Int): Bitmap =
        if (size > 0) Bitmap.createScaledBitmap(bitmap, size, size, true) else bitmap
}
