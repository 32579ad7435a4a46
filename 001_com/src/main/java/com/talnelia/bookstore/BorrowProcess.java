/*
 * Borrows and returns a DRM-protected book over blocking HTTP, so its calls belong off the UI
 * thread. startBorrow fetches a login token, then doProcessCheckAndDownload downloads the CFX
 * data, turns it into a license request and stores the license and content URLs in fields that
 * showDownloadDialog reads next. That method posts the request, saves the reply as <id>.cvx,
 * downloads <id>.cebx and records the book in the database, after which the cover is saved as
 * <id>.jpg. The static returnBook reads a saved .cvx, posts a return request and validates the
 * reply.
 */
package com.talnelia.bookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talnelia.db.DBManager;
import com.talnelia.util.HttpUtils;
import com.talnelia.util.ImageUtils;
import com.talnelia.util.PathUtil;
import com.founder.apabikit.ApabiKit;
import com.founder.apabikit.juscenter.DRMProcessorAssistant;
import com.founder.drmkit.DRMProcessorWrapper;
import com.founder.drmkit.DmBytesArray;
import com.founder.drmkit.DmList;
import com.founder.drmkit.DmString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BorrowProcess {
	
	private String TAG = "borrow";
	/**
	 * rightsIssuerURI, requestDm and cebxURL are filled by doProcessCheckAndDownload and consumed
	 * by showDownloadDialog, so an instance carries one book's borrow at a time.
	 */
	private String rightsIssuerURI;
	private DmBytesArray requestDm;
	private String cebxURL;
	private String bookId;
	/**
	 * Static because the static getDeviceID reads it. initApp sets it (BookStoreActivity calls it at
	 * start), so returnBook and getDeviceID work without a borrow first; startBorrow sets it again.
	 */
	private static Context context;
	private Book book;
	
	public BorrowProcess() {
	}
	
	public static BorrowProcess init(){
          return new BorrowProcess();
	}
	
	/**
	 * Keeps the application context, which outlives any activity, and initializes the kit with the
	 * app root directory only if its library is not already loaded.
	 */
	public static void initApp(Context context) {
		BorrowProcess.context = context.getApplicationContext();
		if (!ApabiKit.isLibraryLoad()) {
			if (ApabiKit.initialize(context, PathUtil.APP_ROOT.getAbsolutePath())) {
				Log.i("Apakit", "初始化完成");
			} else {
				Log.e("Apakit", "初始化失败");
			}
		}
	}

	/**
	 * Steps run in order on the caller's thread: login, CFX URL, license and book download, cover
	 * save. The cover is saved even when the download step returns early, for example because the
	 * .cebx and .cvx files already exist.
	 */
	public void startBorrow(Context context, Book book, Handler handler) {
		// Writes the static field, replacing the application context set by initApp with the
		// caller's context.
		this.context = context;
		this.bookId = book.getId();
		this.book = book;
		// On failure login yields an empty or null token, which is still used to build the CFX
		// URL.
		String token = this.login();
		Log.e(TAG, "token:"+token);
		String cfxURL = BookStoreAPI.getCfxURL(this.bookId, getDeviceID(), token);
		doProcessCheckAndDownload(this.bookId, cfxURL, handler);
		getCover(book);
	}
	
	/**
	 * Returns true only when the server's reply to the return request validates; a null path, any
	 * nonzero DRM code or a missing reply gives false.
	 */
	public static boolean returnBook(String voucherPath) {
		if(voucherPath == null) {
			return false;
		}
		String drmWorkDir = PathUtil.workdir().getAbsolutePath();
		String deviceId = getDeviceID();
		DRMProcessorWrapper dpw = DRMProcessorAssistant.create(drmWorkDir, deviceId);
		int nCode = DRMProcessorAssistant.SetLicenseFileName(dpw, voucherPath);
		if (nCode != 0) {
			destroyDRMWrapper(dpw);
			return false;
		}

		String strParaXPath = "/ROLogOffRequest/ReaderData";
		// Tags the log-off request with Action=Return and leaves UserID and Reader_Version empty.
		String strParaValue = "$UserID=$Reader_Version=$Action=Return";
		nCode = DRMProcessorAssistant.AddExtentionData(dpw, strParaXPath, strParaValue);
		if (nCode != 0) {
			destroyDRMWrapper(dpw);
			return false;
		}

		DmList urlList = new DmList();
		if (DRMProcessorAssistant.GetReturnLicenseUrl(dpw, urlList) != 0) {
			destroyDRMWrapper(dpw);
			return false;
		}
		DmBytesArray request = new DmBytesArray();
		if (DRMProcessorAssistant.GetReturnRequest(dpw, request) != 0) {
			destroyDRMWrapper(dpw);
			return false;
		}
		// Only the first return URL is used.
		byte[] resultData = getRelRequestData(urlList.getItem(0), request.result);
		DmString outError = new DmString();
		if (resultData != null) {
			int result = DRMProcessorAssistant.ValidateReturn(dpw, resultData, outError);
			if (result != 0) {
				destroyDRMWrapper(dpw);
				return false;
			} else {
				destroyDRMWrapper(dpw);
				return true;
			}
		} else {
			destroyDRMWrapper(dpw);
			return false;
		}
	}
	
	/**
	 * POSTs the raw request bytes and returns the whole body on status 200; a non-200 status or
	 * any exception yields null, and the connection is closed either way.
	 */
	private static byte[] getRelRequestData(String rightsIssuerURI, byte[] request) {
		byte[] result = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(rightsIssuerURI);// 创建URL
			con = (HttpURLConnection) url.openConnection();// 创建一个HttpURLConnection
			con.setDoInput(true); // 需要输入
			con.setDoOutput(true); // 需要输出
			con.setUseCaches(false); // 不允许缓存
			con.setRequestMethod("POST"); // 设置POST方式链接
			con.setInstanceFollowRedirects(true);
			con.setUseCaches(false);
			
			OutputStream outStream = con.getOutputStream();
			outStream.write(request);
			outStream.flush();
			outStream.close();
			if (con.getResponseCode() != 200) {
				con.disconnect();
				return null;
			}
			
			InputStream inputStream = con.getInputStream();
			if (inputStream != null) {
				result = readStream(inputStream);
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (con != null) {
			con.disconnect();
		}
		return result;
	}
	
	private static void destroyDRMWrapper(DRMProcessorWrapper drmWrapper) {
		drmWrapper.Destroy();
	}

	/**
	 * Uses the Book's bitmap if present, else fetches it through HttpUtils, then writes it to
	 * <bookId>.jpg; relies on the bookId field set by startBorrow.
	 */
	private void getCover(Book book) {
		Bitmap cover = book.getCover();
		if(cover == null)
		  cover = HttpUtils.getDataBitmap(book.getCoverUrl(), 1);
        try {
			ImageUtils.saveMyBitmap(PathUtil.bookDir(bookId, bookId+".jpg").getAbsolutePath(), cover);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * GETs the single-login URL and parses the XML reply. Returns the text of the one token
	 * element under a root whose Code attribute is 0, so Code="0" with <token>abc</token> gives
	 * abc and an empty token element gives "". A non-200 status, an I/O error, a nonzero or
	 * missing Code, or not exactly one token gives ""; a failure while parsing returns null.
	 */
	private String login() {
		String token = null;
		InputStream inputStream = null;
		String loginURL = null;
        URL url = null;
        HttpURLConnection connection = null;

        try {
        	loginURL = BookStoreAPI.getSingleLogin();
            
            url = new URL(loginURL);
            connection = (HttpURLConnection)url.openConnection();

            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                return "";
            }
    
            if (connection == null) {
            	return token;
            }
            inputStream = connection.getInputStream();
            if (inputStream == null) {
            	return "";
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
            return "";
        }

        Document doc = null;
        try
        {
	        // 创建一个新的DOM分析器
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        try {
	        	// 禁止DOCTYPE，防止外部实体注入
	        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (ParserConfigurationException pce) {
	        	// 解析器不支持该特性
	        }
	        DocumentBuilder docBuilder = factory.newDocumentBuilder();
	        // 读取xml文件，提取进Document节点
	        doc = docBuilder.parse(inputStream);
	        inputStream.close();
        }
		catch (IOException ioe) {
			return token;
		}
		catch (Exception ex) {
			return token;
		}
		finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			connection.disconnect();
		}

        try
        {
        	Element root = doc.getDocumentElement();
            if (root == null) {
            	return "";
            }

            // An absent Code attribute reads as an empty string, which parseInt rejects; the catch
            // below turns that into "".
            int code = Integer.parseInt(root.getAttribute("Code"));
            if (code != 0) {
            	return "";
            }

            NodeList nodeList = root.getElementsByTagName("token");
            if (nodeList.getLength() != 1) {
            	return "";
            }
            token = "";
            if (nodeList.item(0).getFirstChild() != null) {
            	token = nodeList.item(0).getFirstChild().getNodeValue();
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	return "";
        }
		
		return token;
	}

	/**
	 * Does nothing if both the .cebx and .cvx files already exist. Each failure here returns
	 * without telling the handler.
	 */
	protected void doProcessCheckAndDownload(String bookId, String cfxUrl, Handler handler) {
		File bookFile = PathUtil.bookDir(bookId, bookId+".cebx");
		File certFile = PathUtil.bookDir(bookId, bookId + ".cvx");
		if (bookFile.exists() && certFile.exists()) {
			return;
		}
		String deviceId = getDeviceID();
		byte[] CFXStream = getCfxContent(cfxUrl);
		if (CFXStream == null) {
			return ;
		}
		Log.e(TAG, "CFXStream length:"+CFXStream.length);
		DRMProcessorWrapper drmWrapper = DRMProcessorAssistant.create(PathUtil.workdir().getAbsolutePath(), deviceId);
		DmBytesArray request = new DmBytesArray();
		// A nonzero code from any DRM step destroys the wrapper and stops the borrow.
		int cfxResult = DRMProcessorAssistant.SetCFXStream(drmWrapper, CFXStream);
		if (cfxResult != 0) {
			Log.e(TAG, "error code for "+" is SetCFXStream "+cfxResult);
			DRMProcessorAssistant.Destroy(drmWrapper);
			return ;
		}
		// Marks the request as a borrow, with reader version and client type filled in.
		int errorCode = DRMProcessorAssistant.AddExtentionData(drmWrapper, "/RORequest/ReaderData", "$UserID=$Reader_Version=1001001"
				+ "$Action=Borrow$Client_type=Android");
		if (errorCode != 0) {
			DRMProcessorAssistant.Destroy(drmWrapper);
			Log.e(TAG, "AddExtentionData error");
			return;
		}
		errorCode = DRMProcessorAssistant.GetRequest(drmWrapper, request);
		if (errorCode != 0) {
			DRMProcessorAssistant.Destroy(drmWrapper);
			Log.e(TAG, "getrequest error");
			return;
		}
		// Kept in a field because showDownloadDialog posts these bytes later.
		requestDm = request;
		DmList urlList = new DmList();
		DRMProcessorAssistant.GetLicenseUrl(drmWrapper, urlList);
		this.rightsIssuerURI = urlList.getItem(0);
		DmList contentUrl = new DmList();
		DRMProcessorAssistant.GetContentUrl(drmWrapper, contentUrl);
		// The content URL entry is split on ';' and only the first part, trimmed, is kept, so "
		// a.cebx ; x" gives "a.cebx".
		this.cebxURL = contentUrl.getItem(0).split(";")[0].trim();
		DRMProcessorAssistant.Destroy(drmWrapper);
		Log.e(TAG, "rigthsissuerurl:"+rightsIssuerURI+"_ cebxurl:"+cebxURL);
		// showDownloadDialog fetches the license and downloads the book synchronously on this
		// thread.
		showDownloadDialog(handler);
	}

	/**
	 * Returns true only after the license is saved and the book download succeeds, in which case
	 * the book is added to the database; a failed download sends -1 to the handler, while license
	 * failures return false without a message.
	 */
	private boolean showDownloadDialog(Handler handler) {
		boolean ret = false;
		byte[] value = getRelRequestData(rightsIssuerURI, requestDm);
		if (value != null) {
			Log.e(TAG, "download cvx");
			DRMProcessorWrapper drmWrapper = DRMProcessorAssistant.create(PathUtil.workdir().getAbsolutePath(),
					getDeviceID());
			String voucherFilePath = PathUtil.bookDir(bookId, bookId + ".cvx").getAbsolutePath();
			// Points the wrapper at <bookId>.cvx before SaveLicense, the same voucher path that
			// returnBook and delBookFile use.
			int nError = DRMProcessorAssistant.SetLicenseFileName(drmWrapper, voucherFilePath);
			if (nError != 0) {
				Log.e("JusCenter", "Failed to SetLicenseFileName when createRelFile, voucher path : " + voucherFilePath);
				DRMProcessorAssistant.Destroy(drmWrapper);
		    } else {
		    	System.out.println(voucherFilePath);
	            @SuppressWarnings("unused")
				String returnString = new String(value);
	            DmString errorInfo = new DmString();
	            int result = DRMProcessorAssistant.SaveLicense(drmWrapper, value, errorInfo);
	            Log.e(TAG, "savelicense:"+result);
	            if (result == 0) {
	            	DRMProcessorAssistant.Destroy(drmWrapper);
	            	File bookFile = PathUtil.bookDir(bookId, bookId + ".cebx");
					ret = Download.init().download(context, this.cebxURL, bookFile.getAbsolutePath(), handler);
					if(ret)
					  DBManager.getInstance(context).addBook(this.book);
					else
					  handler.sendEmptyMessage(-1);
	            } else {
	            	DRMProcessorAssistant.Destroy(drmWrapper);
	            }
		    }
		}
		return ret;
	}
	
	/**
	 * Reads in 1 KB chunks until end of stream; returns null on an I/O error and leaves closing
	 * the stream to the caller.
	 */
	private static byte[] readStream(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len = -1;
		try {
			while ((len = is.read(buff)) != -1) {
				baos.write(buff, 0, len);
			}
			baos.close();
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Instance overload used by showDownloadDialog: it posts requestDm.result, returns the body on
	 * status 200, and returns null on a non-200 status or any exception.
	 */
	private byte[] getRelRequestData(String rightsIssuerURI, DmBytesArray request) {
		new Message();
		byte[] result = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(rightsIssuerURI);// 创建URL
			con = (HttpURLConnection) url.openConnection();// 创建一个HttpURLConnection
			con.setDoInput(true); // 需要输入
			con.setDoOutput(true); // 需要输出
			con.setUseCaches(false); // 不允许缓存
			con.setRequestMethod("POST"); // 设置POST方式链接
			con.setInstanceFollowRedirects(true);
			con.setUseCaches(false);
			
			OutputStream outStream = con.getOutputStream();
			outStream.write(requestDm.result);
			outStream.flush();
			outStream.close();
			if (con.getResponseCode() != 200) {
				con.disconnect();
				return null;
			}
			
			InputStream inputStream = con.getInputStream();
			if (inputStream != null) {
				result = readStream(inputStream);
				inputStream.close();
			} else { Log.e("JusCenter", "input stream is null.");
			}
		} catch (Exception e) {
			return null;
		}
		con.disconnect();
		return result;
	}

	/**
	 * Falls back from device ID to subscriber ID to ANDROID_ID, whichever is first non-empty. The
	 * first two need READ_PHONE_STATE and are refused to apps since Android 10.
	 */
	public static String getDeviceID(){
        // context must already be set by initApp or startBorrow.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        String deviceID = null;
        try {
            // Without the permission these calls throw SecurityException; it is swallowed so the
            // ANDROID_ID fallback below still runs.
            deviceID = tm.getDeviceId();  
            if (deviceID == null || deviceID.length() == 0) {  
                deviceID = tm.getSubscriberId();  
            }  
        } catch (SecurityException e) {
        }
        if (deviceID == null || deviceID.length() == 0) {  
            deviceID = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return deviceID;  
    } 

	/**
	 * GETs the CFX data and returns its bytes on status 200, or null otherwise or on any
	 * exception; the finally block closes the stream and disconnects on every path.
	 */
	private byte[] getCfxContent(String cfxDowloadUrl) {
		HttpURLConnection conn = null;
		InputStream inStream = null;
		byte[] data = null;
		try {
			URL url = new URL(cfxDowloadUrl);// 创建URL
			conn = (HttpURLConnection) url.openConnection();// 创建一个HttpURLConnection
			conn.setDoInput(true); // 需要输入
			if (conn.getResponseCode() != 200) {
				return data;
			}
			inStream = conn.getInputStream();
			// 以1K为单位循环读取全部数据
			data = readStream(inStream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inStream != null)
				try {
					inStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			if (conn != null)
				conn.disconnect();
		}
		return data;
	}
	
	/**
	 * Completion contract: complete receives the book id, its file path and a message, while fail
	 * receives only a message.
	 */
	public interface CallBack{
	  public void complete(String bookId, String bookPath, String msg);
	  public void fail(String msg);
	}
}
