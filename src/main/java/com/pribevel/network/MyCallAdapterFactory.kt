/*
 * Retrofit asks each registered factory in turn about every service method's return type, and this
 * one declines all of them.
 */
package com.pribevel.network

import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * PribevelApi declares no endpoint, so there is nothing to adapt: null leaves each return type to
 * Retrofit's default adapters.
 */
class MyCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? = null
}
