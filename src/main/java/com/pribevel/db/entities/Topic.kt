/*
 * Room entity for one topic row, keyed by its string id.
 */
package com.pribevel.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pribevel.enums.ETopicType

@Entity(tableName = "topics")
data class Topic(@PrimaryKey val id: String, val topicType: ETopicType)
