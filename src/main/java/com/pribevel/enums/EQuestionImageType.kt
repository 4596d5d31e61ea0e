/*
 * Selects how a question's image is shown; each Question row stores one.
 */
package com.pribevel.enums

enum class EQuestionImageType { TYPE_NORMAL, TYPE_ZOOM, TYPE_EMOJI, TYPE_TAP }
