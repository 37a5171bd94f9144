/*
 * Keeps one upload's trace models in the order added and turns them into a JSON array of their
 * pingback objects.
 */
package com.dratavia.kidreading.pingback

import com.dratavia.kidreading.pingback.bean.TraceModel
import org.json.JSONArray

/**
 * The traces of one upload (one targetUrl).
 */
class TraceGroup {

    val traces = ArrayList<TraceModel>()

    fun add(model: TraceModel) {
        traces.add(model)
    }

    fun toJsonArray(): JSONArray = JSONArray().apply {
        for (model in traces) {
            put(model.pingback)
        }
    }
}
