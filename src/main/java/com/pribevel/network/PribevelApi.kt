package com.pribevel.network

/**
 * The Retrofit interface of the data host. No code calls an endpoint yet, so it declares none.
 */
interface PribevelApi
