/*
 * Reads single topic rows; Room runs the suspend query on its own executor, not the caller's
 * thread.
 */
package com.pribevel.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.pribevel.db.entities.Topic

@Dao
interface TopicDao {
    /**
     * The topic whose id matches both arguments, else null.
     */
    @Query("SELECT * FROM topics WHERE id = :topicId AND id = :dailyTopicId")
    suspend fun getTopic(topicId: String, dailyTopicId: String): Topic?
}
