/*
 * Holds pending download tasks in four priority levels, each with a task map keyed by AssetModel
 * and an order list. dequeue scans high, normal, low and then preload. Within a level it takes the
 * asset most recently added through addAssets, or else the most recently inserted task. All public
 * methods synchronize on the instance.
 */
package com.dratavia.tonic.download

import android.os.Build
import com.dratavia.kidreading.basic.bean.AssetModel
import java.util.LinkedList

/**
 * Download queue, manages tasks by priority
 *
 */

class TaskQueue {

    /**
     * LinkedHashMap keeps insertion order, which takeFrom relies on when it falls back to the
     * newest task.
     */
    private val preloadQueue = LinkedHashMap<AssetModel, DownloadTask>()
    private val lowQueue = LinkedHashMap<AssetModel, DownloadTask>()
    private val normalQueue = LinkedHashMap<AssetModel, DownloadTask>()
    private val highQueue = LinkedHashMap<AssetModel, DownloadTask>()

    private val preloadOrder = LinkedList<AssetModel>()
    private val lowOrder = LinkedList<AssetModel>()
    private val normalOrder = LinkedList<AssetModel>()
    private val highOrder = LinkedList<AssetModel>()

    @Synchronized
    fun enqueue(task: DownloadTask) {
        // Priorities -5, 0, 5 and 10 pick preload, low, normal and high; any other value,
        // including null, goes to normal.
        val priority = task.assetModel.priority
        val queue = queueFor(priority)
        putTask(queue, task)
    }

    @Synchronized
    fun dequeue(): DownloadTask? {
        return takeFrom(highOrder, highQueue) ?:
                takeFrom(normalOrder, normalQueue) ?:
                takeFrom(lowOrder, lowQueue) ?:
                takeFrom(preloadOrder, preloadQueue)
    }

    @Synchronized
    fun addAssets(priority: Int, assetModels: Collection<AssetModel>) {
        orderFor(priority).addAll(assetModels)
    }

    @Synchronized
    fun clear() {
        lowQueue.clear()
        normalQueue.clear()
        highQueue.clear()
        preloadQueue.clear()

        preloadOrder.clear()
        lowOrder.clear()
        normalOrder.clear()
        highOrder.clear()
    }

    private fun queueFor(priority: Int?): LinkedHashMap<AssetModel, DownloadTask> {
        return when (priority) {
            -5 -> preloadQueue
            0 -> lowQueue
            5 -> normalQueue
            10 -> highQueue
            else -> normalQueue
        }
    }


    private fun orderFor(priority: Int?): LinkedList<AssetModel> {
        return when (priority) {
            -5 -> preloadOrder
            0 -> lowOrder
            5 -> normalOrder
            10 -> highOrder
            else -> normalOrder
        }
    }


    /**
     * Example: after addAssets(10, [A, B]), tasks for A, B and C at priority 10 are dequeued as B,
     * then A, then C from the map tail. When the map is empty, any leftover hints in the order
     * list are discarded.
     */
    private fun takeFrom(orderList: LinkedList<AssetModel>, taskMap: LinkedHashMap<AssetModel, DownloadTask>): DownloadTask? {
        if (taskMap.isNotEmpty()) {
            if (orderList.isNotEmpty()) {
                // If the polled asset has no task here, the hint is consumed anyway and the code
                // falls through to the map tail.
                val assetForLast = orderList.pollLast()
                assetForLast?.also {
                    val taskForLast = taskMap.remove(it)
                    taskForLast?.also {
                        return it
                    }
                }
            }

            //取队尾最后一个任务
            val taskMapValues = taskMap.values
            val taskFromTail = taskMapValues.last()
            return taskMap.remove(taskFromTail.assetModel)
        }


        if (orderList.isNotEmpty()) orderList.clear()
        return null
    }

    /**
     * The first task for an asset stays queued, and a later duplicate only adds its listeners to
     * it. Map.putIfAbsent needs Android N (API 24), so older versions do the same with get and
     * put.
     */
    private fun putTask(queue: LinkedHashMap<AssetModel, DownloadTask>, task: DownloadTask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val oldTask = queue.putIfAbsent(task.assetModel, task)
            //如果之前队列里有的话，把最新的 listener 抄进去
            oldTask?.listeners?.addAll(task.listeners)
        } else {
            val oldTask = queue[task.assetModel]
            oldTask?.apply {
                listeners.addAll(task.listeners)
            }
                    ?: queue.put(task.assetModel, task)
        }
    }


}
