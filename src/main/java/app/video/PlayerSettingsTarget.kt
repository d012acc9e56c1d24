/*
 * Lets a player view receive the shared mute settings when attached.
 */
package app.video

interface PlayerSettingsTarget {
    fun setPlayerSettings(playerSettings: PlayerViewSettings)
}
