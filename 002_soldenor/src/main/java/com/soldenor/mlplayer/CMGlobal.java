/*
 * Holds the app-wide state and helpers of the player. One instance lives on the CMMPlayer
 * application object and is reached through getInstance, which needs mApp set first. Screens store
 * the item they are about to show in the nested UI-data holders, then load and NavgateItem choose
 * a web fragment, a video activity or a flash activity by content type. Other helpers manage files
 * under the app's files directory (data, tmp, dld), loading dialogs, network type detection, DES
 * decryption and session teardown. Contexts registered with AddCurContext form a stack, and
 * KickOut uses its top entry to host its dialog.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMMyTrainhandler;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.CMRecentContent;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.business.TTrainItemList;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.hudong.CMUserList;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.zydx.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CMGlobal {
	/**
	 * Must be assigned the CMMPlayer application before getInstance, or any method touching files,
	 * resources or system services, runs; it is static so the static helpers can reach it.
	 */
	public static Application mApp = null;
	/**
	 * Set only by getCurrLang; stays null until then, or when the locale matches none of its
	 * cases.
	 */
	public static String mCurrLang;
	/**
	 * mWidth and mHeight are filled by getScreenSize and stay zero until it runs.
	 */
	public static int mWidth;
	public static int mHeight;
	public final CMLoginUIData mLoginUIData = new CMLoginUIData();
	public final CMBrowserUIData mBrowserUIData = new CMBrowserUIData();
	public final CMWmlUIData mWmlUIData = new CMWmlUIData();
	public final CMFlashUIData mFlashUIData = new CMFlashUIData();
	public final CMPlayUIData mPlayUIData = new CMPlayUIData();
	public final CMEaxmExeciseData mExamExeciseUIData = new CMEaxmExeciseData();
	public final CMTrainUIData mTrainUIData = new CMTrainUIData();
	/**
	 * Built with the no-op observer below, so the utility always has an observer to call.
	 */
	private final CMPlayerUtility mPlayerUtility = new CMPlayerUtility(new CMNullOberser());
	private String m_sUpdateUrl = new String();
	private ConnectivityManager mConnMgr = null;
	private ProgressDialog mDialog = null;
	/**
	 * Shared by every context: created once by initLoading with whichever context asks first, then
	 * reused.
	 */
	private static PopupWindow popLoading = null;
	/**
	 * Computed once in the constructor by BeOphone; CurrentType reads it to decide whether to scan
	 * all networks when no active one is connected.
	 */
	private final boolean mOphone;

	private  Handler mHandler = null;
    /**
     * Stack of live contexts: AddCurContext pushes, DelCurContext removes, and KickOut uses the
     * last one added.
     */
    private ArrayList<Context> mContextList=new ArrayList<Context>();
	public BaseFragment mDetailFragment;
	/**
	 * Loaded lazily by readPropertiesURL from the assets file.
	 */
	public Properties mProper=null;
	public CMQAList mQAList;
	public CMGlobal() {
		mOphone = BeOphone();
	}

	public static synchronized CMGlobal getInstance() {
		// The instance is a field of the application object, so this throws ClassCastException if
		// mApp is another Application type, and NullPointerException if mApp is unset.
		return ((CMMPlayer) mApp).mGlobal;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		DeleteTempFiles();
	}

	/**
	 * Runs from finalize. Only the direct entries of the tmp directory are deleted; a non-empty
	 * subdirectory stays because File.delete refuses it.
	 */
	private void DeleteTempFiles() {
		String spath = mApp.getFilesDir() + "/tmp/";
		File dir = new File(spath);
		if (dir.exists()) {
			File mfiles[] = dir.listFiles();
			if (mfiles != null) {
				for (int i = 0; i < mfiles.length; i++) {
					mfiles[i].delete();
				}
			}
		}
	}

	public CMPlayerUtility GetPlayUtility() {
		return mPlayerUtility;
	}

	public Application GetApplication() {
		return mApp;
	}

	public String GetDataDir() {
		String sFilePath = mApp.getFilesDir().getPath();
		File f = new File(sFilePath);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				// An empty string signals that the directory was missing and could not be created.
				sFilePath = "";
			}
		}
		return sFilePath;
	}

	public String GetTempDir() {
		// Unlike GetDataDir, this path ends in a slash, so callers append a bare file name, for
		// example one from GetTempFileName.
		String sTempPath = mApp.getFilesDir() + "/tmp/";
		File f = new File(sTempPath);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				sTempPath = "";
			}
		}
		return sTempPath;
	}

	public void MakeCall(Activity act, String sNumber) {
		try {
			// ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
			// a missing handler is ignored.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
					"tel", sNumber, null));
			act.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	public void OpenSMSG(Activity act, String sNumber) {
		try {
			// Opens an SMS composer addressed to sNumber; nothing happens if no app handles it.
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("sms", sNumber, null));
			act.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	public void OpenWebBrowser(Context act, String sTitle, String sUrl,
			String sType, String sFlag, String sClassId, String sClasswareId,
			String sClasswareDate, Boolean sClasswareIsrate, int sClasswarePv) {
		CMGeneral wml = new CMGeneral();
		// The URL passes through FormatUrlBySID before the fragment receives it.
		CMWmlFragment fragment = CMWmlFragment.newInstance(sTitle,
				wml.FormatUrlBySID(sUrl), sType, sFlag, sClassId, sClasswareId,
				sClasswareDate, sClasswareIsrate, sClasswarePv);
		// The context must be a CMBackService (when it is not an Activity) or a BaseActivity; any
		// other type throws ClassCastException.
		if (!(act instanceof Activity)) {
			((CMBackService) act).PushFragmentToDetails(fragment);
		}else{
			((BaseActivity) act).PushFragmentTo(fragment, null, 0);
		}
	}

	public String GetUpdateUrl() {
		return m_sUpdateUrl;
	}

	public void SetUpdateUrl(String sUpdateUrl) {
		this.m_sUpdateUrl = sUpdateUrl;
	}

	public void Wait(Context context) {
		// Each call replaces mDialog, so CancelWait dismisses only the dialog from the latest Wait
		// call.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		mDialog = new ProgressDialog(context,R.style.loading_dialog);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);
		mDialog.show();
		// The content is set after show() because ProgressDialog installs its own layout when it
		// is first shown, which would replace a view set earlier.
		mDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
	}

	public static PopupWindow initLoading(Context context){
		// Created once; later calls ignore their context and return the same window, which must be
		// dismissed before it is shown elsewhere.
		if (popLoading == null) {
			View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
			popLoading = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
			popLoading.setBackgroundDrawable(new ColorDrawable(0));
			popLoading.setOutsideTouchable(false);
		}
		return popLoading;
	}

	public static PopupWindow getLoading(Context context){
		initLoading(context);
		return popLoading;
	}

	public void Wait(Context context, int strid) {
		// Uses the stock progress layout with the message from resource strid, unlike the overload
		// above that uses the custom layout.
		mDialog = new ProgressDialog(context);
		mDialog.setIndeterminate(true);
		mDialog.setMessage(context.getString(strid));
		mDialog.setCancelable(true);
		mDialog.show();
	}

	public void CancelWait() {
		// Dismisses without clearing the reference; IsWaiting then reports false through
		// isShowing.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public boolean IsWaiting() {
		if (mDialog == null) {
			return false;
		} else {
			return mDialog.isShowing();
		}
	}

	public String GetTempFileName(String src, String ext) {
		MD5 md5 = new MD5();
		// Example: src s with ext "mp4" gives the MD5 string of s followed by ".mp4"; a null or
		// empty ext adds no dot. The same src therefore always maps to the same name.
		String ret = md5.getMD5ofStr(src);
		if (ext != null && ext.length() > 0) {
			ret += ".";
			ret += ext;
		}
		return ret;
	}

	public void CopyRawFile() {
		File f;
		// Parallel arrays pair each target file name with its raw resource id; the loop covers
		// their single entry.
		String[] name = new String[1];
		int[] cfg = new int[1];
		name[0] = "mlplayer.cfg";
		cfg[0] = R.raw.mlplayer;
		for (int i = 0; i < 1; i++) {
			f = new File(GetDataDir(), name[i]);
			// An existing file is kept as is, so the copy happens only on first run; a file left
			// partial by an earlier IOException is not rewritten either.
			if (!f.exists()) {
				try {
					f.createNewFile();
					try (FileOutputStream fileOut = new FileOutputStream(f);
							InputStream input = mApp.getResources().openRawResource(cfg[i])) {
						// Copies one byte per read until read() returns -1 at end of stream.
						int value = input.read();
						while (value >= 0) {
							fileOut.write(value);
							value = input.read();
						}
						fileOut.flush();
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns true only if the reflective probe succeeds: the class lookup when the SDK string
	 * parses to 2, otherwise the NetworkInfo method getApType. A missing class or method, or an
	 * SDK string that is not a number, falls into the catch and yields false.
	 */
	private boolean BeOphone() {
		boolean bOphone = false;
		try {
			if (Integer.valueOf(Build.VERSION.SDK) == 2) {
				Class.forName("android.net.DataConnection");
			} else {
				Class<?> networkInfoClass = Class
						.forName("android.net.NetworkInfo");
				networkInfoClass.getDeclaredMethod("getApType");
			}
			bOphone = true;
		} catch (Exception e) {
		}
		return bOphone;
	}

	/**
	 * Result codes: 0 when no network is connected, 3 for Wi-Fi, 1 when the network's extra info
	 * equals one of four listed APN names ignoring case, and 2 for any other connection.
	 */
	public int CurrentType() {
		// The ConnectivityManager is fetched once and cached.
		if (mConnMgr == null) {
			mConnMgr = (ConnectivityManager) mApp
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		int nType = 0;
		NetworkInfo nInfo = mConnMgr.getActiveNetworkInfo();
		if (nInfo != null && nInfo.isConnected()) {
			if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				nType = 3;
			} else {
				String extraInfo = nInfo.getExtraInfo();
				// Example: extra info "CMWAP" matches ignoring case and gives 1; null extra info
				// gives 2.
				boolean bCMWap = (extraInfo != null && (extraInfo
						.equalsIgnoreCase("cmwap")
						|| extraInfo.equalsIgnoreCase("ctwap")
						|| extraInfo.equalsIgnoreCase("uniwap") || extraInfo
						.equalsIgnoreCase("3gwap")));
				nType = (bCMWap ? 1 : 2);
			}
		} else if (mOphone) {
			NetworkInfo netInfos[] = mConnMgr.getAllNetworkInfo();
			if (netInfos != null) {
				for (NetworkInfo netInfo : netInfos) {
					if (netInfo.isConnected()) {
						String extraInfo = netInfo.getExtraInfo();
						boolean bCMWap = (extraInfo != null && (extraInfo
								.equalsIgnoreCase("cmwap")
								|| extraInfo.equalsIgnoreCase("ctwap")
								|| extraInfo.equalsIgnoreCase("uniwap") || extraInfo
								.equalsIgnoreCase("3gwap")));
						nType = (bCMWap ? 1 : 2);
						break;
					}
				}
			}
		}
		return nType;
	}

	public static String CurrentProxy() {
		// Returns null when the host property is unset, an empty string when it is empty, and
		// otherwise host:port. For example, host h with port 80 gives "h:80", and an unset port
		// gives "h:null".
		String s1 = System.getProperty("http.proxyHost");
		if (s1 != null && s1.length() > 0) {
			s1 += ":" + System.getProperty("http.proxyPort");
		}
		return s1;
	}

	public void FavoriteItem(Context act, TBrowserItem item) {
		if (item != null) {
			// AddFavorite results 0, 1 and 2 select the fail, success and already-have toasts; any
			// other value shows nothing.
			int state = CMFavorites.GetInstance().AddFavorite(item);
			if (state == 0) {
				Toast.makeText(act, mApp.getString(R.string.favoritefail), Toast.LENGTH_SHORT).show();
			} else if (state == 1) {
				Toast.makeText(act, mApp.getString(R.string.favoritesuccess), Toast.LENGTH_SHORT).show();
			} else if (state == 2) {
				Toast.makeText(act, mApp.getString(R.string.favoritehave), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Dispatches a courseware item by its type, ignoring case; a null or empty type becomes "" and
	 * lands in the last branch.
	 */
	public static void load(TCoursewareItem courseitem, Context mContext) {
		String sClassId = courseitem.GetSetID();
		String sFlag = courseitem.GetFlag();
		String sTitle = courseitem.GetTitle();
		String sUrl = courseitem.GetUrl();
		String sType = courseitem.GetType();
		String sClasswareId = courseitem.GetID();
		boolean sClasswareIsrate = courseitem.GetIsRated();
		if (sType == null || sType.length() <= 0) {
			sType = "";
		}
		if (sType.equalsIgnoreCase("scorm")
				|| sType.equalsIgnoreCase("text/html")) {

			String sEntryfilepath = courseitem.GetEntryFilePath();
			String url = "file://" + CMGlobal.getInstance().GetDataDir()
					+ "/dld/download/" + sClasswareId + "/" + sEntryfilepath;
			// The item is stored before opening so the web fragment can read it from the shared
			// holder.
			getInstance().mWmlUIData.item = courseitem;
			getInstance().OpenWebBrowser(mContext, sTitle, url, sType, sFlag,
					sClassId, sClasswareId, "", sClasswareIsrate, 0);


		} else if (sType.equalsIgnoreCase("3mv")
				|| sType.equalsIgnoreCase("mp4")
				|| sType.equalsIgnoreCase("audio/aac")) {
			// The item and its rated flag go into the shared holders that the video screen reads;
			// the extras carry the URL, type, title and the courseware id as filename.
			getInstance().mPlayUIData.item = courseitem;
			getInstance().mWmlUIData.bool =courseitem.GetIsRated();
			Intent result = new Intent();

			result.setClass(mContext, CMVideoUI.class);
			result.putExtra("url", sUrl);
			result.putExtra("type", sType);
			result.putExtra("title", sTitle);
			result.putExtra("filename", sClasswareId);
			// Starting an activity from a context that is not an Activity, such as a service,
			// requires FLAG_ACTIVITY_NEW_TASK.
			if (!(mContext instanceof Activity)) {
				result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(result);
		} else if (sType.equalsIgnoreCase("application/x-shockwave-flash")) {
			// The flash screen opens only when IsFlashEnabled finds the player package; otherwise
			// a toast is shown.
			if (CMGlobal.IsFlashEnabled()) {
				getInstance().mFlashUIData.item = courseitem;
				Intent result = new Intent();
				result.putExtra("com.soldenor.mlplayer.CMWmlUI.title", sTitle);
				CMGeneral wml = new CMGeneral();
				sUrl = wml.FormatUrlBySID(sUrl);
				result.putExtra("com.soldenor.mlplayer.CMWmlUI.url", sUrl);
				result.putExtra("com.soldenor.mlplayer.CMWmlUI.type", sType);
				result.setClass(mContext, CMFlashUI.class);
				mContext.startActivity(result);
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.notflash),
						0).show();
			}
		} else {
			// Unknown types are still opened as a local web page, and a not-supported-type toast
			// is shown as well.
			String sEntryfilepath = courseitem.GetEntryFilePath();
			String url = "file://" + CMGlobal.getInstance().GetDataDir()
					+ "/dld/download/" + sClasswareId + "/" + sEntryfilepath;
			getInstance().mWmlUIData.item = courseitem;
			getInstance().OpenWebBrowser(mContext, sTitle, url, sType, sFlag,
					sClassId, sClasswareId, "", sClasswareIsrate, 0);
			Toast.makeText(mContext, mContext.getString(R.string.nottype), 0)
					.show();
		}
	}
	/**
	 * Items with an empty flag are ignored. For a model-0 course, coursepos selects the action: -1
	 * pushes a course info fragment through either host type, -2 pushes one with model 3 and needs
	 * a BaseActivity, and any other value does nothing.
	 */
	public void NavgateItem(Context act, TBrowserItem item, int coursepos) {
		if (item != null) {
			String sClassId = null;
			String sFlag = item.GetFlag();
			if (sFlag == null || sFlag.length() <= 0) {
				return;
			}
			String sTitle = null;
			String sUrl = null;
			String sType = null;
			String sClasswareId = null;
			String sClasswareDate = null;
			int sClasswarePv = 0;
			boolean sClasswareIsrate = false;

			if (sFlag.equalsIgnoreCase("course") && item.GetModel() == 0) {
				if (coursepos < 0) {
					getInstance().mBrowserUIData.item = item;
					if (coursepos == -1) {
						Context act1;
						CMCourseInfoFragment fragment = CMCourseInfoFragment
								.newInstance(-1, item.GetID(), item.GetModel());
						if (!(act instanceof Activity)) {
							act1 = (CMBackService) act;
							((CMBackService) act1)
									.PushFragmentToDetails(fragment);
						} else {
							act1 = (BaseActivity) act;
							((BaseActivity) act1)
									.PushFragmentToDetails(fragment);
						}
						return;
					}else if (coursepos == -2) {
						CMCourseInfoFragment fragment = CMCourseInfoFragment
								.newInstance(-2, item.GetID(), 3);
						// This cast has no instanceof check, unlike the -1 case, so a context that
						// is not a BaseActivity throws here.
						Context act1 = (BaseActivity) act;
							((BaseActivity) act1)
									.PushFragmentToDetails(fragment);
					}
					return;
				}
				return;
			} else {
				// Every item reaching this branch is recorded as recent content before routing,
				// whether or not its type turns out to be supported.
				CMRecentContent.Add(item);
				sTitle = item.GetTitle();
				sUrl = item.GetUrl();
				sType = item.GetType();
				sClasswareId = item.GetID();
				// The extra courseware fields are read only for the exact lower-case flag, while
				// the other checks ignore case; the cast assumes such items are TCoursewareItem
				// instances.
				if (sFlag.equals("course")) {
					sClassId = ((TCoursewareItem) item).GetSetID();
					sClasswareDate = item.GetPubdate();
					sClasswareIsrate = item.GetIsRated();
					sClasswarePv = item.GetVC();
				}
			}

			// Web content keeps its URL as given. Only model-1 courses and non-course items update
			// the shared web holder, so a course in another model leaves the previous item there.
			if (sType.equalsIgnoreCase("text/html")
					|| sType.equalsIgnoreCase("text/vnd.wap.wml") ) {
				if (sFlag.equalsIgnoreCase("course") && item.GetModel() == 1) {
					mWmlUIData.item = (TCoursewareItem) item;
					mWmlUIData.bool =((TCoursewareItem) item).GetIsRated();
				} else if (!sFlag.equalsIgnoreCase("course")) {
					mWmlUIData.item = item;
				}
				OpenWebBrowser(act, sTitle, sUrl, sType, sFlag, sClassId,
						sClasswareId, sClasswareDate, sClasswareIsrate,
						sClasswarePv);
			}

			else if (sType.equalsIgnoreCase("video/3mv")
					|| sType.equalsIgnoreCase("audio/3ma")
					|| sType.equalsIgnoreCase("audio/aac")) {
				if (sFlag.equalsIgnoreCase("course") && item.GetModel() == 1) {
					mPlayUIData.item = (TCoursewareItem) item;
					mWmlUIData.bool =((TCoursewareItem) item).GetIsRated();
				}
				Intent result = new Intent();
				result.setClass(act, CMVideoUI.class);
				result.putExtra("url", sUrl);
				result.putExtra("type", sType);
				result.putExtra("title", sTitle);
				if (!(act instanceof Activity)) {
					result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				act.startActivity(result);
			}

			else if (sType
					.equalsIgnoreCase("application/x-shockwave-flash")) {
				if (CMGlobal.IsFlashEnabled()) {
					mFlashUIData.item = item;
					Intent result = new Intent();
					result.putExtra("com.soldenor.mlplayer.CMWmlUI.title", sTitle);
					CMGeneral wml = new CMGeneral();
					sUrl = wml.FormatUrlBySID(sUrl);
					result.putExtra("com.soldenor.mlplayer.CMWmlUI.url", sUrl);
					result.putExtra("com.soldenor.mlplayer.CMWmlUI.type", sType);
					result.setClass(act, CMFlashUI.class);
					act.startActivity(result);
				} else {
					Toast.makeText(act, mApp.getString(R.string.notflash), Toast.LENGTH_SHORT).show();
				}
			} else {
				// Unsupported types only get a toast.
				Toast.makeText(act, mApp.getString(R.string.nottype), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public boolean ClearCache() {
		// The temp directory itself is removed too, and GetTempDir recreates it on its next call.
		// The returned value comes only from CMGeneral.ClearCache.
		String spath = GetTempDir();
		File fTemp = new File(spath);
		deleteFile(fTemp);
		CMGeneral cmGeneral = new CMGeneral();
		boolean isClearCache = cmGeneral.ClearCache();
		return isClearCache;
	}

	/**
	 * Works depth-first, deleting children before their directory because File.delete cannot
	 * remove a non-empty directory; it always returns true, whatever the deletes did.
	 */
	private boolean deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				file.delete();
			} else {
				file.delete();
			}
		}
		return true;
	}

	// 平台编号
	public static int GetPlatID() {
		return 33;
	}

	public static void getScreenSize() {
		// Reads the default display of the window service; call this before reading mWidth or
		// mHeight.
		Display display = ((WindowManager) mApp
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();
	}

	public static void getCurrLang() {
		// Tests run in order on strings such as "en_US" or "zh_CN": "en_US" gives "en", "zh_TW"
		// gives "zh-Hant", and a string matching none leaves mCurrLang unchanged.
		String locale = Locale.getDefault().toString();
		if (locale.contains("en")) {
			mCurrLang = "en";
		} else if (locale.contains("zh_CN")) {
			mCurrLang = "zh-Hans";
		} else if (locale.contains("zh_TW")) {
			mCurrLang = "zh-Hant";
		}
	}

	/**
	 * message is Base64 text. The key's UTF-8 bytes serve as both the DES key and the CBC IV, so
	 * the key must encode to exactly 8 bytes: DESKeySpec needs at least 8 and the IV needs exactly
	 * 8. The plaintext is decoded with the platform default charset, and padding or key errors
	 * propagate to the caller.
	 */
	public static String decrypt(String message, String key) throws Exception {
		byte[] bytesrc = convertHexString(message);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
		byte[] retByte = cipher.doFinal(bytesrc);
		return new String(retByte);
	}

	public static byte[] convertHexString(String ss) {
		// Decodes Base64, not hex, through the Base64 class.
		byte[] digest = Base64.decode(ss);
		return digest;
	}

	public static String toHexString(byte[] bytes) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF stops sign extension, so byte -1 becomes 255 and prints "ff"
			// rather than "ffffffff"; single digits get a leading zero, so {0x0A, -1} gives
			// "0aff".
			String plainText = Integer.toHexString(0xFF & bytes[i]);
			if (plainText.length() < 2)
				plainText = "0" + plainText;
			hexString.append(plainText);
		}
		return hexString.toString();
	}

	public static boolean IsFlashEnabled() {
		boolean bFlash = false;
		PackageManager pManager = mApp.getPackageManager();
		try {
			// This is a presence check only: the lookup throws NameNotFoundException when the
			// package is not installed.
			pManager.getPackageInfo("com.adobe.flashplayer",
					PackageManager.GET_SERVICES);
			bFlash = true;
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return bFlash;
	}

	public void AddCurContext(Context context){
		mContextList.add(context);
		// The Handler binds to the looper of the thread making the first call, so that call must
		// come from the UI thread for KickOut's dialog to run there.
		if(mHandler==null)
		mHandler=new Handler();
	}

	public void DelCurContext(Context context){
		// Removes the first equal entry; a context that was never added is ignored.
		mContextList.remove(context);
	}
	
	public void LogOut(Context con){
		// Steps in order: close the chat connection, stop the background service, wipe user info
		// and session flags, log out settings, clear the group and user lists, then start the
		// login screen with CLEAR_TOP so activities above it in the task are finished.
		XmppConnection.getInstance().closeConnection();
		Intent result = new Intent();
		result.setClass(con, CMBackService.class);
		con.stopService(result);
		final CMMyInfo myInfo = CMMyInfo.GetInstance();
		myInfo.ClearInfo();
		mLoginUIData.mblogin = false;
		// Only this path sets mLogout true; BackToLogin and Exit set it false.
		mLoginUIData.mLogout = true;
		CMSettings.GetInstance().Logout();
		CMMyGroup.getInstance().clear();
		CMUserList.getInstance().clear();
		result = new Intent();
		result.setClass(con, CMLoginUI.class);
		result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.startActivity(result);
	}
	
	public void BackToLogin(Context con){
		// Lighter than LogOut: user info and the group and user lists are kept, and the launch
		// screen opens instead of the login screen.
		XmppConnection.getInstance().closeConnection();
		Intent result = new Intent();
		result.setClass(con, CMBackService.class);
		con.stopService(result);
		mLoginUIData.mblogin = false;
		mLoginUIData.mLogout = false;
		CMSettings.GetInstance().Logout();
		result = new Intent();
		result.setClass(con, CMLaunchUI.class);
		result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.startActivity(result);
	}
	
	public void KickOut(){
		// Posted so the dialog is built on the handler's thread. AddCurContext must have run at
		// least once, since it supplies both the handler and a non-empty list.
		mHandler.post(new Runnable() {
			public void run() {
				// The most recently added context hosts the dialog, and OK then runs LogOut with
				// that context.
				final Context con=mContextList.get(mContextList.size()-1);
				if(con!=null){
					new AlertDialog.Builder(con).
					setIcon(R.drawable.new_logo).
					setTitle(con.getString(R.string.app_name)).
					setMessage(con.getString(R.string.kickout)).
					setPositiveButton(con.getString(R.string.OK),  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton){
							LogOut(con);
						}}).create().show();
				}
			}
		});
	}
	
	public void Exit(Context con){
		// Beyond BackToLogin's steps, this also stops CMWeService, closes the chat list and clears
		// the group and user lists, then passes exitflag true to the launch screen.
		XmppConnection.getInstance().closeConnection();
		Intent result = new Intent();
		result.setClass(con, CMBackService.class);
		con.stopService(result);
		Intent weIntent = new Intent();
		weIntent.setClass(con, CMWeService.class);
		con.stopService(weIntent);
		mLoginUIData.mblogin = false;
		mLoginUIData.mLogout = false;
		CMSettings.GetInstance().Logout();
		CMChatList.getInstance().Close();
		CMMyGroup.getInstance().clear();
		CMUserList.getInstance().clear();
		result = new Intent();
		result.setClass(con, CMLaunchUI.class);
		result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		result.putExtra("exitflag", true);
		con.startActivity(result);

	}
	
	/**
	 * Session flags shared across screens; mblogin is cleared by LogOut, BackToLogin and Exit.
	 */
	public class CMLoginUIData {
	    public boolean mblogin = false;
	    public boolean mLogout = false;
	    public boolean mAutoLogin = false;
	    public boolean mHasNewVersion = false;
	    public String mEid = null;
	    public String mUserName = null;
	    public String mPassWord = null;
	    public String mSmsCode = null;
	}

	public class CMTrainUIData
	{
		public TTrainItemList applyItem = null;
		public TTrainSignInItem signinItem = null;
		public TMyTrainItem mytrainItem = null;
		public CMMyTrainhandler mContentHandler =null;
	}
	public class CMContentUIData
	{
		public boolean m_bNeedUpdate = false;
		public String m_sDes = null;
		public String m_sUrl = null;
		public String m_sContent = null;
	}
	/**
	 * item is set by load and NavgateItem just before CMFlashUI starts.
	 */
	public class CMFlashUIData
	{
		public TBrowserItem item = null;
	}
	/**
	 * item is set for course items before CMVideoUI starts.
	 */
	public class CMPlayUIData
	{
		public TBrowserItem item = null;
	}
	public class CMEaxmExeciseData
	{
		public CMExerciseList exexiselist = null;
		public CMExamList examelist = null;
		public TExerciseListItem exciseitem = null;
		public TExamListItem examitem = null;
		public int examcount = 0;
		public int examduration = 0;
	}
	public class CMBrowserUIData
	{
		public String sFlag = null;
		public String sIMFlag = null;
		public int nIMPos = 0;
		public TBrowserItem item = null;
		public CMContenthandler browser = null;
		public int nPos = 0;
	}
	/**
	 * item and the rated flag bool are set before the web view opens.
	 */
	public class CMWmlUIData
	{
		public TBrowserItem item = null;
		public boolean bool=false;
	}

	public static void overridePendingTransition(Activity act, int enterAnim,
			int exitAnim) {
		// The method is found by reflection on the runtime class, so a missing method or any
		// failure is ignored rather than thrown.
		try {
			Method method = act.getClass().getMethod(
					"overridePendingTransition", new Class[] { int.class,
							int.class });
			method.invoke(act, enterAnim, exitAnim);
		} catch (Exception e) {
		}
	}

	public boolean IsPad() {		
		return false;
	}

	static boolean IsPlat() {
		return true;
	}
	// 回收不用的Bmp
	public static void RecycleBmp(Button but) {
		// Only BitmapDrawable backgrounds are recycled. Afterwards the bitmap can no longer be
		// drawn, so the button must not be shown with that background again.
		if(but != null) {
			Drawable drawable = but.getBackground();
			if(drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				bitmap.recycle();
			}
		}
	}
	// Switches the view to a software layer on SDK versions above 10
	public static void DisableHardwareAccelerate(View v) {
		// The SDK string is parsed as an integer, the call goes through reflection, and any
		// failure is ignored.
		if (Integer.valueOf(Build.VERSION.SDK) > 10) {
			try {
				Class<?> viewClass = Class.forName("android.view.View");
				Method setLayerType = viewClass.getDeclaredMethod("setLayerType",
						int.class, Paint.class);
				setLayerType.invoke(v, 1, null);
			} catch (Exception e) {
			}
		}
	}
	public static void HideIME(Context con, EditText edt) {
		try {
			// Passes the field's window token with flags 0; a missing service or a failing call is
			// swallowed.
			Class<?> iMmClz = Class.forName("android.view.inputmethod.InputMethodManager");
			Object iMmObj = con.getSystemService(Context.INPUT_METHOD_SERVICE);
			Method hideSingleInputMethod = iMmClz.getDeclaredMethod(
					"hideSoftInputFromWindow", IBinder.class, int.class);
			hideSingleInputMethod.invoke(iMmClz.cast(iMmObj),
					edt.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	/**
	 * Moves the external download tree into <data dir>/dld/, deleting source entries as they are
	 * copied. Returns true when no source exists or the copy finishes, and false only on
	 * IOException, in which case part of the tree may already be moved.
	 */
	public static boolean moveDownloadDir() {
		File src = new File(Environment.getExternalStorageDirectory() + "/soldenor_ulp/");
		File des = new File(getInstance().GetDataDir() + "/dld/");
		Log.e("src", src.getPath() + "," + des.getPath());
		boolean isSuccess = true;
		try {
			if (src.exists()) {
				copyFolder(src, des);
				src.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Files are copied in 1024-byte chunks. Directories are created with mkdir, which needs the
	 * parent to exist, and their entries are copied recursively. Each source is deleted after its
	 * copy, so a directory is empty by the time its own delete runs.
	 */
	private static void copyFolder(File src, File des) throws IOException {
		if (!src.isDirectory()) {
			try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(des)) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			}
		} else {
			if (!des.exists()) {
				des.mkdir();
			}
			String[] files = src.list();
			for (String file : files) {
				File srcFile = new File(src, file);
				File desFile = new File(des, file);
				copyFolder(srcFile, desFile);
			}
			
		}
		src.delete();
	}


	/**
	 * Every callback is empty; this is the observer given to the player utility created in this
	 * class.
	 */
	public static class CMNullOberser implements IMDataInter.IMPlayerUtilityObserver
	{
		@Override
		public void OnAllCompleted() {
		}
		@Override
		public void VideoDraw(int[] data, int nWidth, int nHeight) {
		}
		@Override
		public void StateChange(int nNewState, int nOldState) {
		}
		@Override
		public void ProgressChange(int nBufPer, int nPlayPos) {
		}
		@Override
		public void OnError(int nErrCode) {
		}
	}

	/**
	 * Reads the asset file once and caches it, so later calls only look up the key. Returns null
	 * when the key is absent or loading failed; after a failed open mProper stays an empty
	 * Properties, so the load is not retried.
	 */
	public String readPropertiesURL(String key){
		String value =null;
		try {
			if(mProper==null){
				mProper= new Properties();
				InputStream in = mApp.getAssets().open("cfg.properties");
				try {
					mProper.load(in);
				} finally {
					in.close();
				}
			}

			if(mProper.containsKey(key)){
				value=mProper.getProperty(key);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return value;
	}
}
