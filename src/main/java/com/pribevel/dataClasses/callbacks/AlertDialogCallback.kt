package com.pribevel.dataClasses.callbacks

import java.io.Serializable

/**
 * What an alert's fragment results carry: the id its caller gave it.
 */
data class AlertDialogCallback(val callbackId: Int) : Serializable
