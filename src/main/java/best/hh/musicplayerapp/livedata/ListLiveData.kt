package best.hh.musicplayerapp.livedata

import androidx.lifecycle.MutableLiveData

/**
 * A list held in LiveData: it starts empty, and each change that adds or removes items notifies the
 * observers.
 */
class ListLiveData<T> : MutableLiveData<ArrayList<T>>(arrayListOf()) {

    fun add(item: T) {
        value?.add(item)
        // Reassigning the same list notifies observers. It must run on the main thread, and
        // observers receive the same mutated instance.
        value = value
    }

    fun addAll(items: List<T>) {
        value?.addAll(items)
        value = value
    }

    fun remove(item: T) {
        value?.remove(item)
        value = value
    }

    fun contains(item: T): Boolean = value?.contains(item) == true

    /**
     * @param notify - false empties the list without telling the observers
     */
    fun clear(notify: Boolean) {
        value?.clear()
        // With notify false, observers keep the same list object, which is now empty.
        if (notify) value = value
    }

    /**
     * Replaces the list from any thread; observers get a new list on the main thread.
     */
    fun postClearAndAddAll(items: List<T>) {
        // Copies items, so later changes to the caller's list do not show. Of several posts before
        // the main thread runs, only the last is delivered.
        postValue(ArrayList(items))
    }
}
