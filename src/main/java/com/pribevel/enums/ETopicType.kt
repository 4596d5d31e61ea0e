package com.pribevel.enums

/**
 * TYPE_FTD: find the differences, shown as the original and the edited image side by side.
 */
enum class ETopicType { TYPE_NORMAL, TYPE_FTD }
