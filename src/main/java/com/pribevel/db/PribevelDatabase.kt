/*
 * Room database of the questions and topics tables at schema version 1; Room generates its
 * implementation and both DAO getters.
 */
package com.pribevel.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.pribevel.db.dao.QuestionDao
import com.pribevel.db.dao.TopicDao
import com.pribevel.db.entities.Question
import com.pribevel.db.entities.Topic

@Database(entities = [Question::class, Topic::class], version = 1, exportSchema = false)
abstract class PribevelDatabase : RoomDatabase() {
    abstract fun questionDao(): QuestionDao
    abstract fun topicDao(): TopicDao
}
