/*
 * Immutable mute flag; changes replace the instance through copy.
 */
package app.video

data class PlayerViewSettings(
    val muteVolume: Boolean
)
