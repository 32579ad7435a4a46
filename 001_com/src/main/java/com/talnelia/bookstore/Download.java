/*
 * Downloads one resource over HTTP into a temporary ".udb" file beside the target path and reports
 * percent progress through a Handler. It moves the result to the target path only when the file's
 * size matches the Content-Length header. The URL comes from the first entry starting with "HTTP"
 * in a semicolon-separated list, with spaces and non-ASCII bytes percent-encoded.
 * getTotalSizeOfContentFile makes its own request only to read that length. Instances hold no
 * state.
 */
package com.talnelia.bookstore;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.founder.apabikit.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载类
 * 
 */
public class Download{
	public static Download init(){
		Download dl=new Download();
		return dl;
	}
	/** 文件下载 **/
	public boolean download(Context c,String _cebx,String _cebxPath,Handler progressHandler) {
		boolean random = false;
		BufferedInputStream bis= null;
		DataOutputStream dos= null;
		FileOutputStream fs= null;
		byte buffer[] = new byte[1024];
		RandomAccessFile rf = null;
		
		// The download goes to "<target>.udb", for example "a.cebx.udb", so an incomplete transfer
		// never takes the target name.
		String tempPath=_cebxPath+".udb";
		boolean result=false;
		long maxLength=0;
		HttpURLConnection conn = null;
		try {
			
			String URIS=getContentURL(_cebx);
			URL mUrl = new URL(URIS);
			
			try {
				conn = (HttpURLConnection) mUrl.openConnection();
			} catch (IOException e) {
				return result;
			}
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			// getResponseCode sends the request. If it fails, the exception is caught below and
			// the method returns false.
			int code = conn.getResponseCode();
			// Only 2xx statuses are accepted and proceed to read the body.
			if (code < 300) {
				final String contentLength = conn
						.getHeaderField("Content-Length");
				// If the header is missing or not a number, parseInt throws. The catch below then
				// leaves result false.
				maxLength = Integer.parseInt(contentLength);
				// 连接服务器，开始下载
				conn.connect();
				File filename = new File(tempPath);
				if (!filename.exists()) {
					// 如果文件不存在，创建文件
					filename.createNewFile();
				}
				// 初始化输出流 
				fs = new FileOutputStream(filename);
				dos = new DataOutputStream(fs);
				bis = new BufferedInputStream(conn.getInputStream());
				int num = 0;
				long count=0;
				while ((num = bis.read(buffer)) > 0) {
					dos.write(buffer, 0, num);
					count+=num;
					// Percent done so far. For example, 512000 of 1024000 bytes gives 50, which is
					// sent as the message's what value.
					int progress=(int)(count*100/maxLength);
					Log.e("downlad book progress:", "progress:"+progress);
					// 为进度条赋值
				    progressHandler.sendEmptyMessage(progress);
				}
				
				
				conn.disconnect();
				
				result=true;
			}else{
				result=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (dos != null) {
					dos.close();
				}
				if (fs != null) {
					fs.close();
				}
				if (random) {
					rf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		if(result){
			// 下载完整后将临时文件改名为目标文件
			if(FileUtil.getFileSize(tempPath)==maxLength){
				FileUtil.renameFile(tempPath, _cebxPath);
			}else{
				result=false;
			}
		}
		return result;
	}
	/**
	 * 返回资源URL列表中第一个HTTP资源
	 * 
	 * 
	 * @param URIS
	 *            以分号分隔的URL列表
	 * @return 第一个HTTP资源
	 */
	protected String getContentURL(String URIS) {
		// Takes the first entry whose first four characters are "http" in any case. If none
		// matches, the result is "", so new URL fails and the caller returns false or -1.
		final String URLS[] = URIS.split(";");
		String uri = "";
		for (int i = 0; i < URLS.length; i++) {
			if (URLS[i].substring(0, 4).equalsIgnoreCase("HTTP")) { // 判断资源是否为HTTP协议
				uri = normalizeURL(URLS[i]);
				break;
			}
		}
		if (uri.length() < 0) {
			uri = "";
		}
		return uri;
	}
	 /** 规范化URL，空格和非ASCII字节使用百分比编码**/
	public static String normalizeURL(String srcURL){
        String sURL="";
        int len,b2;
        byte[] tmpB;
        // Uses the platform default charset. Each space and each byte at 0x80 or above becomes "%"
        // plus two lowercase hex digits, for example a space becomes "%20". Every other byte,
        // including "%", is copied unchanged.
        tmpB=srcURL.getBytes();     
        
        len=tmpB.length;
        for (int i=0;i<len;i++){
             b2=(int)tmpB[i];     
             if ((b2<0)||(b2==32)){
                 sURL=sURL+String.format("%%%02x",tmpB[i]);     
             }else{
            	 sURL=sURL+(char)b2; 
             }
            
        }
        return sURL;
	}
	/**
	 * 获取指定URI的文件大小
	 * 
	 * @return 文件大小，失败返回－1
	 */
	protected int getTotalSizeOfContentFile(String _cebx) {
		// Returns -1 for a bad URL, a connection failure, a status of 400 or more, or a missing
		// Content-Length. Unlike download, 3xx statuses are accepted here.
		int result = -1;
		// 获取指定uri对应的URL
		final String URIS = getContentURL(_cebx);
		URL mUrl;
		try {
			// 建立URL对象
			mUrl = new URL(URIS);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return result;
		}
		// 建立连接对象conn
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) mUrl.openConnection();
		} catch (IOException e) {
			return result;
		}
		try {
			conn.connect();
		} catch (IOException e) {
			e.printStackTrace();
			conn.disconnect();
			return result;
		}
		try {
			int code = conn.getResponseCode();
			if (code >= 400) {
				conn.disconnect();
				return result;
			}
		} catch (IOException e) {
			e.printStackTrace();
			conn.disconnect();
			return result;
		}
		// 获取到该文件的大小
		final String contentLength = conn.getHeaderField("Content-Length");
		conn.disconnect();
		if (contentLength != null) {
			result = Integer.parseInt(contentLength);
		}
		
		return result;
	}

}
