package best.hh.musicplayerapp

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A view model that is a coroutine scope on [dispatcher]; its coroutines are cancelled in onCleared.
 */
open class CoroutineViewModel(dispatcher: CoroutineDispatcher) : ViewModel(), CoroutineScope {

    /**
     * SupervisorJob: one child's failure cancels neither its siblings nor the scope.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcher

    override fun onCleared() {
        super.onCleared()
        // After this, coroutines launched in this scope start already cancelled.
        cancel()
    }
}
