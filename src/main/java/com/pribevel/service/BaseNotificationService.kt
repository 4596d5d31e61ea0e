package com.pribevel.service

import androidx.lifecycle.LifecycleService

/**
 * The base of the notification services: a LifecycleService, so they can use lifecycleScope.
 */
abstract class BaseNotificationService : LifecycleService()
