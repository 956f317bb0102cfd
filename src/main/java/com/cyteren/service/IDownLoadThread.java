/*
 * Empty interface that VideoDownLoadThread implements; it declares no methods.
 */
package com.cyteren.service;

public interface IDownLoadThread {
	
}
