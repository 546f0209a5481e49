package best.hh.musicplayerapp.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Delivers each value once, also a value set before the observer exists.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // With several observers, only the first to see a pending value gets it.
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        })
    }

    override fun setValue(value: T?) {
        // Set before super.setValue, which dispatches to active observers synchronously.
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Fires the event without a value.
     */
    fun call() {
        // Goes through setValue, so null still counts as a pending event.
        value = null
    }
}
