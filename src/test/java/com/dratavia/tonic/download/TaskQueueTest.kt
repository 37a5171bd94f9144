/*
 * Checks the order TaskQueue hands out download tasks. Tasks are enqueued with priorities 0, 0, 0,
 * -5, 7 plus a second task for a, then a priority hint names a and x, and dequeue is drained until
 * it returns null.
 */
package com.dratavia.tonic.download

import com.dratavia.kidreading.basic.bean.AssetModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskQueueTest {
    private fun asset(src: String, priority: Int?) = AssetModel(src, "", 0, priority)

    @Test
    fun higherPriorityFirstThenNewestHintThenNewestTask() {
        val q = TaskQueue()
        val l = DownloadListener()
        q.enqueue(DownloadTask(asset("a", 0)))
        q.enqueue(DownloadTask(asset("b", 0)))
        q.enqueue(DownloadTask(asset("e", 0)))
        q.enqueue(DownloadTask(asset("d", -5)))
        q.enqueue(DownloadTask(asset("c", 7)))
        // The second task for a carries listener l, which must end up on the single a task handed
        // out.
        q.enqueue(DownloadTask(asset("a", 0)).apply { listeners.add(l) })
        // "x" has no task: its hint is dropped and the newest low task goes
        q.addAssets(0, listOf(asset("a", 0), asset("x", 0)))
        val out = generateSequence { q.dequeue() }.toList()
        // c leads with 7 and d trails with -5; the three priority-0 sources come out e, a, b, with
        // a only once.
        assertEquals(listOf("c", "e", "a", "b", "d"), out.map { it.assetModel.src })
        assertTrue(l in out[2].listeners)
    }
}
