/*
 * Shows the version and size of a downloadable tool package fetched by CMWetools, then downloads
 * that package through the system DownloadManager into the app's external files directory.
 * onActivityCreated resolves the views and the target file, starts the info request and registers
 * a receiver for download-complete broadcasts. The info arrives in OnUpdateDataFinish, which
 * stores the download URL and only then attaches the button's click handler. The click handler,
 * downloadWE and CompleteReceiver share downloadId and isDownload: enqueueing sets the flag, and
 * the completion broadcast carrying the matching id clears it.
 */
package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMWetools;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

import java.io.File;

public class CMWeToolsFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

	/**
	 * Created with this fragment as its listener, so the results of GetWetool come back through
	 * OnUpdateDataProgress and OnUpdateDataFinish.
	 */
	private CMWetools wetools = new CMWetools(this);
	private TextView weversion = null;
	private TextView wesize = null;
	private Button downbutton = null;
	private String strurl = null;
	/**
	 * Id returned by DownloadManager.enqueue for the latest request; it stays 0 until the first
	 * download and is compared against the ids in completion broadcasts.
	 */
	long downloadId = 0;
	File updateFile = null;
	File updateDir = null;
	private CompleteReceiver completeReceiver;
	DownloadManager downloadManager = null;
	/**
	 * True from enqueue until the matching completion broadcast; while it is true, a tap shows a
	 * "downloading" toast instead of starting a second download.
	 */
	boolean isDownload = false;

	public CMWeToolsFragment() {
	}

	public static CMWeToolsFragment newInstance() {
		CMWeToolsFragment f = new CMWeToolsFragment();
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.course_we);
		setLeftBack();
		setRightNaviNone();

		downloadManager = (DownloadManager) getActivity().getSystemService(
				Context.DOWNLOAD_SERVICE);
		weversion = (TextView) getView().findViewById(R.id.weversion);
		wesize = (TextView) getView().findViewById(R.id.wesize);
		downbutton = (Button) getView().findViewById(R.id.down_button);

		// This directory and file name match the destination set in downloadWE, so
		// updateFile.exists() reflects a package downloaded in an earlier session.
		updateDir = getActivity().getExternalFilesDir("app/download/");
		updateFile = new File(updateDir.getPath(), getResources().getString(R.string.course_we) + ".apk");

		if (updateFile.exists()) {
			downbutton.setText(getString(R.string.we_downfix1));
		}

		wetools.GetWetool();
		// The null guard keeps a single receiver per fragment instance; onDestroy unregisters it.
		if (completeReceiver == null) {
			completeReceiver = new CompleteReceiver();
			getActivity().registerReceiver( 
					completeReceiver,
					new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (completeReceiver != null) {
			getActivity().unregisterReceiver(completeReceiver);
		}
	}

	/**
	 * Needs strurl, which is set in OnUpdateDataFinish before the only handler that calls this is
	 * attached. It creates the directory if needed and deletes any old file so the download lands
	 * under the same name, then returns the new download id.
	 */
	private long downloadWE() {
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		if (updateFile.exists()) {
			updateFile.delete();
		}

		Uri uri = Uri.parse(strurl);
		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setTitle(getString(R.string.app_name));
		request.setDescription(getString(R.string.course_we));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setMimeType("application/vnd.android.package-archive");

		request.setDestinationInExternalFilesDir(getActivity(),
				"app/download/", getString(R.string.course_we) + ".apk");

		isDownload = true;
		return downloadManager.enqueue(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When an app with this fixed package name is installed, the download button is disabled
		// and a toast is shown on every resume.
		String strpackgagename = "air.TextEditor";
		if (checkApkExist(strpackgagename)) {
			if (downbutton != null) {
				downbutton.setEnabled(false);
			}
			Toast.makeText(getActivity(), getString(R.string.we_downed),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns true only when PackageManager has application info for the name; a null or empty
	 * name, or a NameNotFoundException, gives false.
	 */
	public boolean checkApkExist(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			getActivity().getPackageManager()
					.getApplicationInfo(packageName,
							0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The default of -1 cannot equal downloadId, so a broadcast without an id never clears
			// the flag, even before any download when downloadId is still 0.
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Broadcasts for other downloads carry other ids and are ignored.
			if (completeDownloadId == downloadId) {
				isDownload = false;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.we_coure_tools, container, false);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// Any Result other than 0 shows a failure toast and leaves the button with no click
		// listener, so tapping it does nothing.
		if (Result == 0) {
			strurl = wetools.GetWeUrl();
			weversion.setText(String.format(getString(R.string.we_version),
					wetools.GetWeversion()));
			wesize.setText(String.format(getString(R.string.we_size),
					wetools.GetWesize()) + getString(R.string.we_num));

			downbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (isDownload) {
						Toast.makeText(getActivity(),
								getString(R.string.we_downing),
								Toast.LENGTH_LONG).show();
					} else {
						// With an earlier file present, the dialog offers either a fresh download,
						// which deletes the file and enqueues again, or opening the existing file
						// in the package installer.
						if (updateFile.exists()) {
							AlertDialog alert = new AlertDialog.Builder(
									getActivity())
									.setIcon(R.drawable.new_logo)
									.setTitle(getString(R.string.app_name))
									.setMessage(getString(R.string.we_hasfile))
									.setPositiveButton(
											getString(R.string.we_down),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													downloadId = downloadWE();
												}
											})
									.setNegativeButton(
											getString(R.string.we_open),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													Uri uri = Uri
															.fromFile(updateFile);
													// ACTION_VIEW with the APK MIME type and a file URI
													// asks the system to install the downloaded package.
													Intent installIntent = new Intent(
															Intent.ACTION_VIEW);
													installIntent
															.setDataAndType(
																	uri,
																	"application/vnd.android.package-archive");
													startActivityForResult(
															installIntent, 1);
												}
											}).create();
							alert.show();
						} else {
							downloadId = downloadWE();
						}
					}
				}
			});
		} else {
			Toast.makeText(getActivity(), getString(R.string.info_fail),
					Toast.LENGTH_SHORT).show();
		}
	}
}
