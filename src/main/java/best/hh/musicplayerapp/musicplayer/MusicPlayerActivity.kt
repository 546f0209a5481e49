/*
 * Hosts the music player screen: an embedded YouTube player view, transport buttons, a seek bar
 * and a playlist, all driven by the shared MainViewModel. Playback follows the view model's
 * currentPlayingMusic: tapping a playlist row sets it, and its observer calls playMusic, which
 * loads the video and marks the matching row as selected. The player arrives later, in onReady, so
 * playMusic loads a video only once youTubePlayer is set, and onReady replays the current item and
 * wires up the controls. The seek bar shows playback seconds and also detects the end of a track,
 * then repeats it or asks for the next one. Stopping the screen posts a notification, destroying
 * it releases the player, and Back first leaves fullscreen and then goes through a share-or-finish
 * dialog.
 */
package best.hh.musicplayerapp.musicplayer

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import best.hh.musicplayerapp.BaseActivity
import best.hh.musicplayerapp.BuildConfig
import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.ad.BackDialogSharing
import best.hh.musicplayerapp.consent.ConsentSDK
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.extensions.YouTubePlayerUtils
import best.hh.musicplayerapp.main.MainViewModel
import best.hh.musicplayerapp.noti.NotificationUtils
import best.hh.musicplayerapp.song.PlayerItemViewHolder
import best.hh.musicplayerapp.util.SharedHelper
import com.afollestad.recyclical.datasource.dataSourceTypedOf
import com.afollestad.recyclical.setup
import com.afollestad.recyclical.withItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.android.gms.ads.InterstitialAd
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

open class MusicPlayerActivity : BaseActivity() {
    /**
     * Stays null until the player view reports onReady; playMusic and onDestroy skip the player
     * while it is null.
     */
    var youTubePlayer: YouTubePlayer? = null
    /**
     * Tracks only the toggles made through doEnterAndExitFullScreen; onBackPressed asks the player
     * view itself instead.
     */
    private var fullscreen = false
    /**
     * Replaced on every onStart by setUpAds, so it always holds the instance from the most recent
     * start.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Playlist rows bound to the RecyclerView; the list observer replaces its contents, and
     * playMusic rewrites each row's isSelected flag.
     */
    val dataSource = dataSourceTypedOf<ContentData.Item>()
    /**
     * Registered as a player listener in onReady so the play/pause button can read the current
     * PlayerState.
     */
    val playerTracker = YouTubePlayerTracker()
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MusicPlayerActivity::class.java))
        }

        fun startOnTop(context: Context) {
            // Puts the manifest-declared parent activities beneath the player in a new task stack,
            // so Back walks up that chain.
            TaskStackBuilder.create(context)
                    .addParentStack(MusicPlayerActivity::class.java)
                    .addNextIntent(Intent(context, MusicPlayerActivity::class.java))
                    .startActivities()
        }

        enum class FROM { SELECTED_SONG, SELECTED_CHECKBOX, BOOKMARK }
    }

    /**
     * Resolved lazily through Koin on first access; open so a subclass can supply another view
     * model.
     */
    protected open val mainViewModel: MainViewModel by viewModel()

    /**
     * One dialog per activity instance, created with the activity so the init block can attach its
     * listener before any Back press.
     */
    private val backSharingDialog: BackDialogSharing = BackDialogSharing.newInstance()

    init {
        // Share opens the system share chooser and finish closes the player; both are reached from
        // the dialog that onBackPressed shows.
        backSharingDialog.setOnClickListener(object : BackDialogSharing.OnClickListener {
            override fun onShare() {
                clickShare()
            }

            override fun onFinish() {
                finish()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_music_player)
        setUpViews()
        setUpYoutube()
        mainViewModel.currentPlayingMusicList.observe(this, Observer<ArrayList<ContentData.Item>> { list ->
            dataSource.clear()
            dataSource.addAll(list)
        })
    }

    /**
     * Once the player is no longer shown, the current song gets its notification when the setting
     * is on.
     */
    override fun onStop() {
        super.onStop()
        mainViewModel.currentPlayingMusic.value?.let {
            // The notification is posted off the main thread by showNotification.
            if (SharedHelper.getNotificationEnabled()) showNotification(it)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a fresh interstitial is created and, when allowed, loaded each
        // time the screen comes back into view.
        setUpAds()
    }

    private fun setUpAds() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_back_front_key)
        if (SharedHelper.canShowAd(1)) {
            mInterstitialAd.loadAd(ConsentSDK.getAdRequest(this))
        }
    }
    internal fun clickShare() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareBodyText = getString(R.string.feel_free_message)
        // The shared text is the app name, the feel-free message and a store listing link built
        // from this app's package name.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.appname) + " " + shareBodyText + " \nhttps://play.google.com/store/apps/details?id=" + packageName)
        startActivity(Intent.createChooser(sharingIntent, "Share"))
    }

    private fun setUpViews() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.btnPrevious).setOnClickListener {
            // false steps backwards; the Next button passes true.
            mainViewModel.moveToNextMusic(false)
        }
        findViewById<LinearLayout>(R.id.btnRepeat).setOnClickListener {
            // Flips the repeat flag; the observer below relabels the status text, and the seek bar
            // listener reads the flag when a track ends.
            mainViewModel.isRepeatMusic.value = !(mainViewModel.isRepeatMusic.value as Boolean)
        }
        findViewById<ImageView>(R.id.btnNext).setOnClickListener {
            mainViewModel.moveToNextMusic(true)
        }

        mainViewModel.isRepeatMusic.observe(this, Observer<Boolean> {
            // "1" means the current track repeats; "All" means playback moves on through the list.
            findViewById<TextView>(R.id.btnStatus).text = if (it) "1" else "All"
        })
        findViewById<RecyclerView>(R.id.music_player_recyclerview).setup {
            withDataSource(dataSource)

            withLayoutManager(LinearLayoutManager(this@MusicPlayerActivity))
            withItem<ContentData.Item, PlayerItemViewHolder>(R.layout.item_play_list) {
                onBind(::PlayerItemViewHolder) { index, item ->
                    bind(index, item, false)
                    content_layout.setOnClickListener {
                        // Setting currentPlayingMusic fires the observer in setUpYoutube, which
                        // plays this item and marks its row as selected.
                        mainViewModel.currentPlayingMusic.value = item
                    }
                    videoBookmarkImageView.setOnClickListener {
                        // Tapping this image opens the same share chooser as the back dialog.
                        clickShare()
                    }
                    Glide.with(itemView.context)
                            .load(item.thumbnails)
                            .apply(RequestOptions().centerCrop().transforms(CenterCrop())
                                    .error(R.drawable.error)
                            )
                            .listener(object : RequestListener<Drawable> {
                                // A row whose thumbnail fails to load is removed from the
                                // playlist; returning true marks the failure as handled, so Glide
                                // does not pass the error drawable to the target.
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                    dataSource.remove(item)
                                    dataSource.invalidateAt(index)
                                    return true
                                }
                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    // false lets Glide place the drawable into thumbnailsImageView
                                    // as usual.
                                    return false
                                }
                            })
                            .into(thumbnailsImageView)

                }
            }
        }
    }
    override fun onDestroy() {
        // Pausing and releasing happen only if the player ever became ready.
        youTubePlayer?.let {
            it.pause()
            findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.release()
        }
        // Tells the main screen to show its FAB and player layout again now that this screen is
        // going away.
        mainViewModel.visibilityForMainActivityFabAndPlayerlayout.value = true
        super.onDestroy()
    }

    private fun showNotification(item: ContentData.Item) {
        // Runs on the IO dispatcher in a new scope not tied to the activity, so the work can still
        // finish after onStop returns.
        CoroutineScope(Dispatchers.IO).launch {
            NotificationUtils.showNotification(this@MusicPlayerActivity,
                    item, getString(R.string.appname))
        }
    }

    private fun setUpYoutube() {
        // Lets the player view follow the activity lifecycle.
        lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.youtube_player_view))
        mainViewModel.currentPlayingMusic.observe(this, Observer<ContentData.Item> {
            playMusic(it)
            // After a deep-link launch, the first song that plays clears the flag and cancels the
            // notification, so the cancel happens only once per deep link.
            mainViewModel.isFromDeeplink.value?.let { value ->
                if (value == true) {
                    mainViewModel.isFromDeeplink.value = false
                    NotificationUtils.cancelNotification(this@MusicPlayerActivity)
                }
            }

        })
        findViewById<YouTubePlayerView>(R.id.youtube_player_view).addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(player: YouTubePlayer) {
                youTubePlayer = player
                youTubePlayer?.let {
                    // Items observed before the player was ready only updated row selection, so
                    // the current item is played again now that a player exists.
                    mainViewModel.currentPlayingMusic.value?.let { currentMusic ->
                        playMusic(currentMusic)
                    }
                    it.addListener(playerTracker)
                    // Hides the loading spinner once the player can accept commands.
                    findViewById<ProgressBar>(R.id.music_progressbar)?.let {
                        it.visibility = View.GONE
                    }
                    findViewById<ImageView>(R.id.playPauseButton).setOnClickListener { _ ->
                        if (playerTracker.state == PlayerConstants.PlayerState.PLAYING) {
                            it.pause()
                            findViewById<ImageView>(R.id.playPauseButton).setImageResource(R.drawable.play_now)
                        } else {
                            it.play()
                            findViewById<ImageView>(R.id.playPauseButton).setImageResource(R.drawable.play_pause)

                        }
                    }

                    findViewById<AppCompatSeekBar>(R.id.playerSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        // onCurrentSecond sets progress from code, so this runs about every second
                        // with fromUser false, not just on drags. Example: a 215.7 s video gives
                        // max 215; when the player reports 215.2 s, progress becomes 215, which
                        // equals max, so the track restarts at 0 under repeat or the next one is
                        // requested.
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            // check ended or not
                            if (seekBar.max == progress) {
                                if (mainViewModel.isRepeatMusic.value == true) {
                                    it.seekTo(0f)
                                } else {
                                    mainViewModel.moveToNextMusic(true)
                                }
                            }
                            // Only user drags seek; progress set from onCurrentSecond must not be
                            // fed back into the player.
                            if (fromUser) {
                                it.seekTo(progress.toFloat())
                            }

                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                        }
                    })
                    // Both buttons share one toggle; the in-screen button is visible only while in
                    // fullscreen.
                    findViewById<ImageView>(R.id.enterExitFullscreenButton).setOnClickListener {
                        doEnterAndExitFullScreen()
                    }
                    findViewById<ImageView>(R.id.enterExitFullscreenButtonInScreen).setOnClickListener {
                        doEnterAndExitFullScreen()
                    }
                }
            }

            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                super.onCurrentSecond(youTubePlayer, second)
                findViewById<AppCompatSeekBar>(R.id.playerSeekBar)?.let {
                    // Truncates to whole seconds, the same unit that onVideoDuration uses for max.
                    it.progress = second.toInt()
                }
            }

            override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
                super.onVideoDuration(youTubePlayer, duration)
                findViewById<AppCompatSeekBar>(R.id.playerSeekBar)?.let {
                    it.max = duration.toInt()
                }
            }
        })

    }

    internal fun playMusic(music: ContentData.Item) {
        // Before onReady no video is loaded here, but the row selection below still updates.
        youTubePlayer?.let { youTubePlayer ->
            YouTubePlayerUtils.loadOrCueVideo(
                    youTubePlayer, lifecycle,
                    music.videoId, 0f
            )


        }
        // When no row has the same videoId, index stays 0, so the divider is hidden and the list
        // scrolls to the top.
        var index = 0
        dataSource.toList().forEachIndexed { itemIndex, item ->
            if (item.videoId == music.videoId) {
                index = itemIndex
                item.isSelected = true
            } else {
                item.isSelected = false
            }
        }
        // The shadow divider shows only when the selected row is past the first position.
        if (index == 0) {
            findViewById<View>(R.id.shadow_divider).visibility = View.GONE
        } else {
            findViewById<View>(R.id.shadow_divider).visibility = View.VISIBLE
        }
        findViewById<RecyclerView>(R.id.music_player_recyclerview).scrollToPosition(index)
        // Redraws every row so the rewritten isSelected flags appear.
        dataSource.invalidateAll()
    }

    internal fun doEnterAndExitFullScreen() {
        // The flag chooses the direction and is flipped after the call, so the button visibility
        // below matches the new mode.
        if (fullscreen) {
            findViewById<YouTubePlayerView>(R.id.youtube_player_view).exitFullScreen()
        } else {
            findViewById<YouTubePlayerView>(R.id.youtube_player_view).enterFullScreen()
        }
        fullscreen = !fullscreen
        findViewById<ImageView>(R.id.enterExitFullscreenButtonInScreen).visibility = if (fullscreen) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        // Back first leaves fullscreen; only after that does it toggle the share-or-finish dialog.
        if (findViewById<YouTubePlayerView>(R.id.youtube_player_view).isFullScreen()) {
            doEnterAndExitFullScreen()
        } else {
            try {
                if (backSharingDialog.isShowing) {
                    backSharingDialog.dismiss()
                } else {
                    backSharingDialog.show(supportFragmentManager, "back_dialog")
                }
            } catch (e: Exception) {
                // If showing or dismissing the dialog throws, the event is logged to Answers and
                // the activity finishes instead.
                Answers.getInstance().logCustom(CustomEvent("back_dialog_crash"))
                finish()
            }
        }
    }
}
