/*
 * Koin bindings for the main screens: a new main-thread RxJava Scheduler per lookup, one shared
 * MainViewModel, and the song and search view models.
 */
package best.hh.musicplayerapp.main

import best.hh.musicplayerapp.search.SearchViewModel
import best.hh.musicplayerapp.song.SongViewModel

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

const val MAIN = "main"
val mainModule = module {
    factory<Scheduler> { AndroidSchedulers.mainThread() }
    // One MainViewModel for both activities, their fragments and SearchViewModel.
    single { MainViewModel() }
    viewModel { SongViewModel() }
    viewModel { SearchViewModel(get()) }
}
