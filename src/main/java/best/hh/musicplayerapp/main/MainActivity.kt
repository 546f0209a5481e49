/*
 * Main screen activity: it loads the bundled JSON content lists into MainViewModel, adds
 * MainFragment, and reacts to view-model events by starting the music player, updating the
 * selection bar or showing toasts. It also sets up an adaptive banner and a native ad that feeds
 * the exit dialog. A "video" extra in the launch intent marks a deep link: consent checking is
 * skipped and that item is played at once. The isFromDeepLink flag ties onCreate to the
 * playMusicEvent observer. Back presses pop fragments first, then toggle one of two exit dialogs.
 */
package best.hh.musicplayerapp.main

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import best.hh.musicplayerapp.BaseActivity
import best.hh.musicplayerapp.BuildConfig
import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.ad.AdKey
import best.hh.musicplayerapp.ad.BackAdmobDialogFragment
import best.hh.musicplayerapp.ad.BackFirstDialogFragment
import best.hh.musicplayerapp.consent.ConsentSDK
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.extensions.addFragment
import best.hh.musicplayerapp.musiccollection.MusicCollectionDetailListFragment
import best.hh.musicplayerapp.musicplayer.MusicPlayerActivity
import best.hh.musicplayerapp.util.SharedHelper
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_main.*
import me.leolin.shortcutbadger.ShortcutBadger
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MainActivity : BaseActivity() {

    //#region 変数・初期化
    private val viewModel: MainViewModel by lazy {
        // Lazy, so the view model is resolved on first use inside onCreate rather than during
        // construction.
        getViewModel<MainViewModel>()
    }
    lateinit var consentSDK: ConsentSDK
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var adView: AdView
    private lateinit var adLoader: AdLoader

    /**
     * Both dialogs are created with the activity so the init block can attach listeners once; the
     * finish click in either one closes this activity.
     */
    val backDialogFragment = BackAdmobDialogFragment.newInstance()
    val backFirstDialogFragment = BackFirstDialogFragment.newInstance()
    /**
     * Set in onCreate from the "video" extra; the next playMusicEvent uses startOnTop and clears
     * it, so later plays use the normal start.
     */
    var isFromDeepLink = false

    init {
        backDialogFragment.setClickListener(object : BackAdmobDialogFragment.OnClickListener {
            override fun onClickFinish() {
                finish()
            }
        })

        backFirstDialogFragment.setOnClickListener(object : BackFirstDialogFragment.OnClickListener {
            override fun onClickReview() {
                clickReview()
            }

            override fun onClickFinish() {
                finish()
            }
        })
    }

    companion object {
        /**
         * Launches without extras, so isFromDeepLink stays false and the consent check runs.
         */
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)

        }
    }
    //endregion

    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // A container that has not been laid out yet reports width 0, so the full screen width is
        // used instead; e.g. 1080 px at density 2.75 gives 392 dp.
        var adWidthPixels = ad_view_container.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }


    // 取ってきたデータを挿入
    fun insertData() {
        // The hash set drops duplicate names, so tab_list is loaded only once even if JSON_ARRAY
        // already holds it; the list order follows the set, not JSON_ARRAY.
        val set = BuildConfig.JSON_ARRAY.toHashSet()
        set.add(getString(R.string.tab_list))
        viewModel.loadAllJson(applicationContext,set.toMutableList())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        insertData()

        MobileAds.initialize(this, getString(R.string.admob_key))
        adView = AdView(this)
        ad_view_container.addView(adView)
        adView.adUnitId = getString(R.string.admob_banner_key)

        // Unit id and size are set here, before adSetting and checkConsent call loadAd on this
        // view.
        adView.adSize = getAdSize()
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                // A failed banner hides the whole container so no empty strip remains.
                ad_view_container.visibility = View.GONE
            }
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        //region 初期設定
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.distinct))

        consentSDK = AdKey.getConsentSdk(this, getString(R.string.admobpubid))
        //endregion

        //region 広告
        adLoader = AdLoader.Builder(this, getString(R.string.admob_native_dialog_key))
            .forUnifiedNativeAd {
                backDialogFragment.setNativeAd(it)
            }
            .withAdListener(object : AdListener() {
                // Native-ad failures are ignored, so the back dialog simply never receives a
                // native ad.
                override fun onAdFailedToLoad(p0: Int) {

                }
            })
            .build()

        adLoader.loadAd(AdKey.getAdRequest())
        // Opening the main screen resets the stored notification count and the launcher badge
        // together.
        SharedHelper.clearNotificationCount()
        ShortcutBadger.removeCount(this)
        //endregion

        adSetting()

        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Not on the back stack, so popBackStackImmediate in onBackPressed returns false when only
        // this fragment is showing.
        addFragment(fragment = MainFragment(), tag = MAIN, addToBackStack = false)


        //region Observer
        viewModel.playMusicEvent.observe(this, Observer {
            // A normal play opens the player with start; the first play after a deep link uses
            // startOnTop and then resets the flag.
            if (!isFromDeepLink) {
                playMusic()
            } else {
                playMusicStartOnTop()
                isFromDeepLink = false
            }
        })

        viewModel.videoSelectedList.observe(this, Observer {
            // E.g. three selected items give "3" followed by the count unit and the selected text.
            selectedTextView.text = it.size.toString() + getString(R.string.count_song_unit) + getString(R.string.selected)
        })

        btnPlay.setOnClickListener {
            // The view model receives the message string along with the request to play the
            // checked songs.
            viewModel.playSelectedCheckboxMusic(getString(R.string.click_no_song))
        }


        btnCancelAll.setOnClickListener {

            // Checks are cleared first, then every list is told to refresh so its checkboxes
            // redraw unchecked.
            viewModel.cancelAllCheckedMusic()
            viewModel.notifyAllList()
        }

        viewModel.visibilityForMainActivityFabAndPlayerlayout.observe(this, Observer {
            // INVISIBLE rather than GONE keeps the space these views take in the layout.
            selectedPlayerLayout.visibility = if (it) View.VISIBLE else View.INVISIBLE
            ad_view_container.visibility = if (it) View.VISIBLE else View.INVISIBLE
        })

        viewModel.showMusicCollectionList.observe(this, Observer {
            addFragment(fragment = MusicCollectionDetailListFragment())
        })

        viewModel.toastEvent.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })

        // Set before branching; the observers above are already registered and read this flag
        // whenever playMusicEvent fires.
        isFromDeepLink = intent.getSerializableExtra("video") != null

        if (!isFromDeepLink) {
            checkConsent()
        } else {
            // On a deep link the interstitial view is hidden and checkConsent is skipped, so the
            // banner is loaded only by adSetting.
            interstitialAdView.disappear()
            val video = intent.getSerializableExtra("video")
            // Only a ContentData.Item is played; any other non-null extra still sets
            // isFromDeepLink but starts nothing.
            if (video is ContentData.Item) {
                viewModel.isFromDeeplink.value = true
                viewModel.playMusic(video)
            }
        }

        //endregion
    }

    private fun checkConsent() {
        consentSDK.checkConsent(object : ConsentSDK.ConsentCallback {
            override fun onResult(isRequestLocationInEeaOrUnknown: Boolean) {
                // The EEA result is not used; the splash ad is shown and the banner is loaded
                // again either way.
                interstitialAdView.showSplashAndAd(this@MainActivity)
                //BannerAdの広告をロードする
                adView.loadAd(ConsentSDK.getAdRequest(this@MainActivity))
            }
        })
    }

    private fun playMusic() {
        MusicPlayerActivity.start(this)
        // The selection bar is hidden once the player has been launched.
        viewModel.showSelectedPlayerLayout(false)
    }

    private fun playMusicStartOnTop() {
        MusicPlayerActivity.startOnTop(this)
        viewModel.showSelectedPlayerLayout(false)
    }

    private fun clickReview() {
        try {
            // Tries the store app's market scheme first and falls back to the web page when no
            // activity can handle it.
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            val uri2 = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            val intent2 = Intent(Intent.ACTION_VIEW, uri2)
            startActivity(intent2)
        }
    }

    private fun adSetting() {
        kaSharingFab.setOnClickListener {
            clickShare()
        }
        // The banner request is made here for every launch, including deep links.
        adView.loadAd(ConsentSDK.getAdRequest(this))
    }

    private fun clickShare() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        val feelFreeMessage = getString(R.string.feel_free_message)
        intent.putExtra(
            Intent.EXTRA_TEXT,
            getString(R.string.appname)
                    + " "
                    + feelFreeMessage
                    + " \n" + "https://play.google.com/store/apps/details?id=" + packageName
        )
        // The chooser lets the user pick a target app even if a default handler is set.
        startActivity(Intent.createChooser(intent, "Share"))
    }

    override fun onBackPressed() {
        // 前の画面があればそっちにいかせる
        if (supportFragmentManager.popBackStackImmediate()
        ) {
            return
        }

        // If the activity is already finishing, no dialog is shown and it just finishes.
        if (!isFinished && !isFinishing) {
            // When SharedHelper permits, the review/share dialog is used and the first-launch flag
            // is cleared after it is shown; otherwise the ad dialog is used.
            if (SharedHelper.canShowSharingDialog(2)) {
                try {
                    // ダイアログが表示されてたら閉じる
                    if (backFirstDialogFragment.isShowing) {
                        backFirstDialogFragment.dismiss()
                    } else {
                        backFirstDialogFragment.show(supportFragmentManager, "back_share_dialog")
                        SharedHelper.setIsNotFirstLaunch()
                    }
                } catch (e: Exception) {
                    // If showing or dismissing throws, the event is logged and the activity
                    // finishes, so back still exits.
                    Answers.getInstance().logCustom(CustomEvent("back_share_dialog_crash"))
                    finish()
                }

            } else {
                try {
                    if (backDialogFragment.isShowing) {
                        backDialogFragment.dismiss()
                    } else {
                        backDialogFragment.show(supportFragmentManager, "back_dialog")
                    }
                } catch (e: Exception) {
                    // Same fallback for the ad dialog: log the event and finish the activity.
                    Answers.getInstance().logCustom(CustomEvent("back_dialog_crash"))
                    finish()
                }
            }
        } else {
            finish()
        }
    }

}
