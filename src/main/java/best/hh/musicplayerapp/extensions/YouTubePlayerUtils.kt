package best.hh.musicplayerapp.extensions

import androidx.lifecycle.Lifecycle
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo

object YouTubePlayerUtils {
    /**
     * Plays the video when [lifecycle] is resumed, else only cues it (the player library's helper).
     */
    fun loadOrCueVideo(youTubePlayer: YouTubePlayer, lifecycle: Lifecycle, videoId: String, startSeconds: Float) {
        // Resolves to the imported extension, not to this method: this one is no extension, so it
        // does not recurse.
        youTubePlayer.loadOrCueVideo(lifecycle, videoId, startSeconds)
    }
}
