/*
 * Draws bitmaps for questions: side-by-side image pairs and text rendered as an image.
 */
package com.pribevel.helpers.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

object BitmapComposer {
    /**
     * Both images side by side, the original on the left, in one bitmap as tall as the taller.
     */
    fun combine(original: Bitmap, edited: Bitmap): Bitmap? {
        // E.g. 100x80 and 120x60 give 220x80; the strip under the shorter image stays transparent,
        // because a new bitmap starts out transparent.
        val combined = Bitmap.createBitmap(
            original.width + edited.width, maxOf(original.height, edited.height), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(combined)
        canvas.drawBitmap(original, 0f, 0f, null)
        canvas.drawBitmap(edited, original.width.toFloat(), 0f, null)
        return combined
    }

    /**
     * The text drawn on a white bitmap just large enough for it; null for empty text.
     */
    fun createEmojiBitmap(text: String): Bitmap? {
        if (text.isEmpty()) return null
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 96f; color = Color.BLACK }
        val metrics = paint.fontMetrics
        // At least 1 pixel on each side, since createBitmap rejects zero sizes.
        val width = maxOf(1, paint.measureText(text).toInt())
        val height = maxOf(1, (metrics.descent - metrics.ascent).toInt())
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            // ascent is negative, so drawing the baseline at -ascent puts the text's top at row 0
            // and its descent at the bottom edge.
            drawText(text, 0f, -metrics.ascent, paint)
        }
        return bitmap
    }
}
