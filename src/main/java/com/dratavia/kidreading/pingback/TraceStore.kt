package com.dratavia.kidreading.pingback

import com.dratavia.kidreading.pingback.bean.TraceModel
import org.json.JSONObject

/**
 * Holds the traces not yet uploaded, in the order they were added. Each trace gets an id here;
 * PingbackUploadResult removes a group's traces by id once their upload has succeeded.
 */
object TraceStore {

    private val traces = LinkedHashMap<Long, JSONObject>()

    private var nextId = 1L

    @Synchronized
    fun add(model: TraceModel) {
        traces[nextId++] = model.pingback
    }

    @Synchronized
    fun addAll(models: List<TraceModel>) {
        for (model in models) {
            add(model)
        }
    }

    /**
     * Copies of the stored traces, so that what an upload takes out of them (targetUrl) stays
     * in the store for a retry.
     */
    @Synchronized
    fun pending(): List<TraceModel> = traces.map { TraceModel(it.key, JSONObject(it.value.toString())) }

    @Synchronized
    fun remove(ids: Collection<Long>) {
        for (id in ids) {
            traces.remove(id)
        }
    }
}
