package com.pribevel.dataClasses.adsConfig

/**
 * The ads settings from remote config. Nothing reads a field of it yet.
 */
class AdsConfig
