package best.hh.musicplayerapp.main

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

import org.koin.dsl.module

const val MAIN = "main"
val mainModule = module {
    // Every Scheduler request gets the Android main-thread scheduler.
    factory<Scheduler> { AndroidSchedulers.mainThread() }
}
