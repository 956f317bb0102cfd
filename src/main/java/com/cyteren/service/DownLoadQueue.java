/*
 * Synchronized FIFO of request objects handed from producer to consumer threads. push appends an
 * item and wakes one waiting thread. pop blocks on the queue's own monitor until an item exists,
 * then removes the oldest one. Every method locks the same instance, so a size check and the
 * removal that follows it never interleave with another thread.
 */
package com.cyteren.service;

import java.util.LinkedList;

/**
 * 下载请求队列
 */

public class DownLoadQueue
{
    private LinkedList<Object> downloadLinkedList = new LinkedList<Object>();
    
    /**
     * 清空下载链表
     */
    public synchronized void clearPendingRequest() {
        try {
            downloadLinkedList.clear();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 判断下载链表是否为空
     */
    public synchronized boolean isEmpty() {
        boolean bIsEmpty = false;
        
        try {
            if(downloadLinkedList.size() == 0) {
                bIsEmpty = true;
            }else {
                bIsEmpty = false;
            }
            
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        
        return bIsEmpty;
    }
    
    /**
     * 获取下载链表的大小
     */
    public synchronized int getPendingRequestSize() {
        return downloadLinkedList.size();
    }
    
    /**
     * 将下载请求添加到下载链表
     */
    public synchronized void push(Object req)
    {

        downloadLinkedList.add(req);
        // Only one waiter is woken, because a single item was added and one consumer is enough to
        // take it.
        notify();
    }
    
    /**
     * 获得下载链表的第一个元素
     */
    public synchronized Object pop() throws InterruptedException
    {
        // The loop re-checks after each wake-up, because another consumer may have taken the item
        // first, or the wake-up may be spurious.
        while (downloadLinkedList.size() <= 0)
        {
            try
            {
                wait();
            } catch (InterruptedException ex)
            {
                throw ex;
            }
        }

        return downloadLinkedList.removeFirst();
    }
}
