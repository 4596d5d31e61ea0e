/*
 * getDefaultPriceForProduct takes the first entry with an equal id, e.g. "coins500" gives 3.99 and
 * "coins50" gives 0.
 */
package com.pribevel.enums

/**
 * The in-app products with their built-in prices, shown until the store's price is stored.
 */
enum class EProduct(val productId: String, val defaultPrice: Float) {
    COINS_100("coins100", 0.99f),
    COINS_500("coins500", 3.99f),
    COINS_1000("coins1000", 6.99f),
    PREMIUM("premium", 4.99f),
}

/**
 * 0 for an unknown product id.
 */
fun getDefaultPriceForProduct(productId: String): Float =
    EProduct.entries.firstOrNull { it.productId == productId }?.defaultPrice ?: 0f
