/*
 * Loads all questions of one topic; an unknown topic id gives an empty list.
 */
package com.pribevel.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.pribevel.db.entities.Question

@Dao
interface QuestionDao {
    @Query("SELECT * FROM questions WHERE topicId = :topicId")
    suspend fun getQuestionsByTopic(topicId: String): List<Question>
}
