/*
 * Provides empty methods success, taking a file path, and fali, which do nothing unless
 * overridden.
 */
package com.talnelia.bookstore;

public class DownloadResp {

	public DownloadResp() {
		
	}
	public void success(String _cebxPath){
		
	}
	public void fali(){
		
	}
}
