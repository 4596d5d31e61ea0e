/*
 * Room entity for one question; @Embedded flattens ZoomPoint's x, y and imageSize into columns of
 * the questions table, so every row carries them whatever its image type.
 */
package com.pribevel.db.entities

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pribevel.enums.EQuestionImageType

@Entity(tableName = "questions")
data class Question(
    @PrimaryKey val id: Int,
    val topicId: String,
    val folder: String,
    val image: String,
    val questionImageType: EQuestionImageType,
    @Embedded val zoomPoint: ZoomPoint,
    val questionTxt: String,
)

/**
 * The square a zoom question shows: its top-left corner and its side, in image pixels.
 */
data class ZoomPoint(val x: Float, val y: Float, val imageSize: Float)
