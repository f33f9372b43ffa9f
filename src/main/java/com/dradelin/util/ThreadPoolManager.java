/*
 * Runs tasks on a pool of two to three threads with a ten-slot queue. When the pool refuses a
 * task, it is parked in an unbounded overflow queue. A single scheduler thread moves at most one
 * parked task back into the pool every 500 ms. Pause and restart go to PausableThreadPoolExecutor,
 * and shutdown stops the pool and then the scheduler.
 */
package com.dradelin.util;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

 public class ThreadPoolManager {  
        private static final int CORE_POOL_SIZE = 2;  
        private static final int MAX_POOL_SIZE = 3;  
        private static final int KEEP_ALIVE_TIME = 3;  
        private static final int WORK_QUEUE_SIZE = 10;
        static final String TAG = ThreadPoolManager.class.getSimpleName();  
        Queue mTaskQueue = new ConcurrentLinkedQueue();  
        PausableThreadPoolExecutor mThreadPoolExecutor;  
        private ScheduledExecutorService scheduler = Executors  
                        .newScheduledThreadPool(1);  
        /**
         * Hands over one parked task per tick; if the pool refuses it again, the reject handler
         * puts it at the tail of the overflow queue.
         */
        private Runnable mAccessBufferThread = new Runnable() {  
            @Override  
            public void run() {  
                if (hasMoreTask()) {  
                	mThreadPoolExecutor.execute((Runnable) mTaskQueue.poll());
                    MyLog.debug(TAG, "====== queue size : " + mTaskQueue.size());
                }  
            }  
        };   
        
       final boolean hasMoreTask() {
            return !mTaskQueue.isEmpty() ;  
        }
        
        /**
         * Installed as the pool's rejection policy, so a full pool parks the task for the
         * scheduler to retry instead of throwing.
         */
        private RejectedExecutionHandler mRejectHandler = new RejectedExecutionHandler() {  
            @Override  
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {  
                mTaskQueue.offer(r);  
                MyLog.debug(TAG, "=====Reject task runnable "+ r.hashCode()+"====== queue size : "  
                                + mTaskQueue.size());  
            }  
        };  
      
        /**
         * The first tick may run before mThreadPoolExecutor is assigned, but it only touches the
         * pool when the overflow queue is non-empty, and the queue is empty until the constructor
         * has finished.
         */
        public ThreadPoolManager() {
                scheduler.scheduleAtFixedRate(mAccessBufferThread, 0, 500,  
                                TimeUnit.MILLISECONDS);
                
                 mThreadPoolExecutor = new PausableThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,  
                                TimeUnit.SECONDS, new ArrayBlockingQueue(WORK_QUEUE_SIZE), mRejectHandler);
        }

        public void addTask(Runnable r) {  
                mThreadPoolExecutor.execute(r);
        } 
        
        public void pause() {
        	 mThreadPoolExecutor.pause();
        }
        
        public void restart() {
        	 mThreadPoolExecutor.restart();
        }
        
        /**
         * Tasks still parked in the overflow queue stay there, because the scheduler that would
         * hand them over is stopped.
         */
        public void shutdown() {
        	 mThreadPoolExecutor.shutdown();
        	 scheduler.shutdown();
        }
 }
