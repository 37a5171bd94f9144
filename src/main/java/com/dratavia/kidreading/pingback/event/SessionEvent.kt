package com.dratavia.kidreading.pingback.event

/**
 * Posted on EventBus when the session changes; type 1: a new session after a long stay in the background.
 */
class SessionEvent(val type: Int)
