/*
 * Names each quiz game by its application id; a constant's name and its id are separate, so
 * renaming a constant leaves the id string unchanged.
 */
package com.pribevel.enums

/**
 * The maker's quiz games, each with its id: the game's application id.
 */
enum class EGameType(val id: String) {
    ZOOM_QUIZ("com.pribevel.zoomquiz"),
    CELEB_QUIZ("com.pribevel.celebquiz"),
    CELEB_QUIZ_MC("com.pribevel.celebquizmc"),
    LOGO_QUIZ("com.pribevel.logoquiz"),
    LOGO_QUIZ_MC("com.pribevel.logoquizmc"),
    LOGO_QUIZ_TAP_MC("com.pribevel.logoquiztapmc"),
    EMOJI_QUIZ("com.pribevel.emojiquiz"),
    FOUR_PICS_QUIZ("com.pribevel.fourpicturesquiz"),
    SUPER_QUIZ("com.pribevel.superquiz"),
    PICS_QUIZ("com.pribevel.picsquiz"),
    DIFFERENCES_QUIZ("com.pribevel.differencesquiz"),
    DIFFERENCES_QUIZ2("com.pribevel.differencesquiz2"),
}
