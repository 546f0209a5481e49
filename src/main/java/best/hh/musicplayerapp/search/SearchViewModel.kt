/*
 * Filters the main view model's song list by title as the user types. Queries go through search
 * into a publish processor. initSearch seeds the list with every song and subscribes a pipeline
 * that drops the first query, throttles to the latest query every 300 ms, ignores a repeat of the
 * last query and posts the matches to searchedSongsData. initSearch must run before search,
 * because a publish processor does not replay earlier items to a later subscriber.
 */
package best.hh.musicplayerapp.search

import best.hh.musicplayerapp.CoroutineViewModel
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.livedata.ListLiveData
import best.hh.musicplayerapp.main.MainViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers

class SearchViewModel(val mainViewModel: MainViewModel) : CoroutineViewModel(Dispatchers.Main) {

    var searchedSongsData: ListLiveData<ContentData.Item> = ListLiveData()
    var processor: PublishProcessor<String> = PublishProcessor.create()
    /**
     * Holds the last query that passed the pipeline, so typing back to that same text starts no
     * new search.
     */
    private var searchFor: String = ""

    fun initSearch() {
        // Shows every song before any query arrives; each call, one per view of the fragment,
        // starts the list anew.
        searchedSongsData.clear(false)
        searchedSongsData.addAll(mainViewModel.allSongsFromDb.value ?: arrayListOf())
        processor
            .skip(1)
            .throttleLatest(300, TimeUnit.MILLISECONDS)
            .filter { it != searchFor }
            .doOnNext { searchFor = it }
            .filter { it == searchFor }
            .filter {
                // An empty query shows the full song list again instead of searching
                if (it.isEmpty()) {
                    searchedSongsData.postClearAndAddAll(mainViewModel.allSongsFromDb.value ?: arrayListOf())
                }
                it.isNotEmpty()
            }
            .map { songName -> (mainViewModel.allSongsFromDb.value ?: arrayListOf()).filter { item -> item.title.toUpperCase().contains(songName.toUpperCase()) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                searchedSongsData.postClearAndAddAll(it)
            }, {
                // If the pipeline fails, the full song list is shown instead of a partial or stale
                // result.
                searchedSongsData.postClearAndAddAll(mainViewModel.allSongsFromDb.value ?: arrayListOf())
            })
    }

    fun search(query: String) {
        processor.onNext(query)
    }

}
