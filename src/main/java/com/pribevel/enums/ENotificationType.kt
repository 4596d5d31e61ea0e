package com.pribevel.enums

/**
 * The "type" extra of a notification's intent.
 */
enum class ENotificationType(val value: String) { DAILY("daily") }
