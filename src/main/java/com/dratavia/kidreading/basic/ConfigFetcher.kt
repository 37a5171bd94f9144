/*
 * Runs the config request as a Callable, passing errors to RetryWithBackoff, and returns the data
 * field of the last response emitted.
 */
package com.dratavia.kidreading.basic

import com.dratavia.kidreading.basic.bean.ConfigModel
import com.dratavia.kidreading.basic.network.ApiServiceHolder
import com.dratavia.kidreading.basic.network2.RetryWithBackoff
import java.util.concurrent.Callable

internal object ConfigFetcher : Callable<ConfigModel?> {
    override fun call(): ConfigModel? {
        var result: ConfigModel? = null
        ApiServiceHolder.getMainApi()
            .fetchConfig()
            .retryWhen(RetryWithBackoff(3))
            .doOnNext { result = it.data }
            .subscribe({ }, { })
        // Holds a value only if an emission arrived before subscribe returned; the empty handlers
        // swallow errors, so a failed request gives null.
        return result
    }
}
