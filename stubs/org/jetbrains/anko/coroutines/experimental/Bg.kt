// Replacement for anko-coroutines' POOL and bg {} (anko is not served here), written from the
// callers: POOL is a real kotlinx.coroutines dispatcher over a thread pool, so that
// GlobalScope.async(POOL) { } works, and bg { } runs its block there.
package org.jetbrains.anko.coroutines.experimental

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

private val threadCount = AtomicInteger()

/**
 * Threads are made as needed and kept a minute when idle, so a block that waits for another one
 * on the pool can't starve it; they are daemons, so they don't keep the process alive.
 */
val POOL: CoroutineDispatcher = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-bg-${threadCount.incrementAndGet()}").apply { isDaemon = true }
}.asCoroutineDispatcher()

@OptIn(DelicateCoroutinesApi::class)
fun <T> bg(block: () -> T): Deferred<T> = GlobalScope.async(POOL) { block() }
