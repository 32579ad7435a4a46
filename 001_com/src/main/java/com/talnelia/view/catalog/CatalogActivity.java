/*
 * Shows a book's table of contents as a nested list and hands the chosen position back to the
 * calling activity as a result. Intent extras supply the catalog tree, whether extraction is
 * enabled, and a file type that picks the page or chapter label strings given to the adapter. The
 * adapter calls back through CatalogDelegate to change the title or open an entry. When extraction
 * is enabled, the scene runs a catalog task that reports through onCatalogStart, onUpdate,
 * onCatalogResult and onCatalogEnd. Result code 103 carries a PositionData, and 104 means keep the
 * old reading position.
 */
package com.talnelia.view.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnelia.util.ApplicationUtil;
import com.talnelia.util.TextAutoFitter;
import com.quavetor.talnelia.R;
import com.founder.apabikit.ApabiKitScene;
import com.founder.apabikit.def.CatalogCallback;
import com.founder.apabikit.def.CatalogData;
import com.founder.apabikit.def.PositionData;

import java.io.Serializable;

public class CatalogActivity extends Activity implements CatalogDelegate, CatalogCallback {
	
	private static String tag = CatalogActivity.class.getName();

	private CatalogAdapter catalogApt;
	private ListView catalogLv;
	private TextView titleV;
	private CatalogData catalogData;
	/**
	 * Read from the "HasExtract" extra; only when true are the operate button, progress views and
	 * scene set up, otherwise they stay null and the callbacks' null checks skip them.
	 */
	private boolean hasExtract;
	private ApabiKitScene scene;
	/**
	 * True between onCatalogStart and onCatalogEnd, so onDestroy can cancel a task that is still
	 * running.
	 */
	private boolean catalogStart;
	private LinearLayout loadingLayout;
	private ProgressBar loadingProgress;
	private TextView loadingText;
	/**
	 * True only while the loading layout is visible; the operate button uses it to choose
	 * cancelling over clearing or starting.
	 */
	private boolean catalogProgressVisible;
	private Button operateBtn;
	private int fileType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_catalog, null);
		setContentView(layout);
		Button backBtn = (Button) findViewById(R.id.button_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a nested level is shown, back moves up one level; only at the top level
				// does it leave the activity.
				if (null != catalogApt && catalogApt.hasParent()) {
					catalogApt.invalidateParent(); 
				} else {
					backToReadingWithOldPos();
				}
			}
		});
		// Must run first, because it fills hasExtract, fileType, catalogData and scene, which the
		// following steps read.
		getExtra();
		if (hasExtract) {
			initExtractCatalogView(); 
		}
		catalogLv = (ListView) findViewById(R.id.view_catalog_list);
		titleV = (TextView) findViewById(R.id.view_catalog_title);

		String prefixContent = null;
		String suffixContent = null;
		// Types 2 and 3 get page labels and 4 gets chapter labels; any other type leaves both
		// null, so the adapter shows empty descriptions.
		switch (fileType) {
		case 2:
		case 3:
			prefixContent = getResources().getString(R.string.front_page_number_text);
			suffixContent = getResources().getString(R.string.symbol_page);
			break;
		case 4:
			prefixContent = getResources().getString(R.string.front_chapter_number_text);
			suffixContent = getResources().getString(R.string.symbol_chapter);
			break;
		default:
			break;
		}

		catalogApt = new CatalogAdapter(getApplicationContext(), this, getWindowManager(), prefixContent,
				suffixContent);
		catalogLv.setAdapter(catalogApt);
		// Only the children of the passed root are listed; a null catalog gives zero rows.
		catalogApt.setSource(null == catalogData ? null : catalogData.getChildren());
	}

	private void initExtractCatalogView() {
		initExtractCatalogButton();
		initExtarctCatalogProgress();
	}

	private void initExtractCatalogButton() {
		operateBtn = (Button) findViewById(R.id.btn_operate_catalog);
		operateBtn.setVisibility(View.VISIBLE);
		// With a catalog already passed in, the button offers clearing; otherwise it keeps its
		// layout text.
		if (null != catalogData) {
			operateBtn.setText(R.string.clear_catalog);
		}
		operateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == scene) {
					return;
				}
				// Checks run in order: a running task is cancelled first, else a non-empty list is
				// cleared, else an empty list starts a new task; the label then names the next
				// action.
				if (null != loadingProgress && catalogProgressVisible) {
					scene.cancleCatalogTask();
					operateBtn.setText(R.string.extract_catalog);
				} else if (null != catalogApt && catalogApt.hasCatalogData()) {
					cleanCatalog();
					operateBtn.setText(R.string.extract_catalog);
				} else if (null != catalogApt && !catalogApt.hasCatalogData()) {
					// This activity is the CatalogCallback, so it receives the task's progress and
					// result.
					scene.startCatalogTask(CatalogActivity.this);
					operateBtn.setText(R.string.clear_catalog);
				} else {
					operateBtn.setText(R.string.extract_catalog);
				}
			}
		});
	}

	/**
	 * Only the adapter is emptied; the catalogData field still holds the previous tree.
	 */
	private void cleanCatalog() {
		catalogApt.setSource(null);
		catalogApt.notifyDataSetChanged();
	}

	private void initExtarctCatalogProgress() {
		loadingLayout = (LinearLayout)findViewById(R.id.loading_indicator);
		loadingText = (TextView) loadingLayout.findViewById(R.id.loading_text);
		loadingProgress = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
	}
	
	private void getExtra() {
		// The extra is used only when it is a CatalogData; anything else leaves catalogData null.
		Serializable object = getIntent().getExtras().getSerializable("CatalogData");
		if (null != object && object instanceof CatalogData) {
			catalogData = (CatalogData)object;
		}
		hasExtract = getIntent().getExtras().getBoolean("HasExtract");
		fileType = getIntent().getExtras().getInt("FileType");
		if (hasExtract) {
			scene = ApplicationUtil.getInstance().getScene();
		}
	}

	private void backToReadingWithOldPos() {
		setResult(104, null);
		finish();
	}
	
	@Override
	public void getReadyForCatalogOpen(PositionData data) {
		// Only a position whose index is greater than 0 closes the screen with result 103; null or
		// a smaller index leaves it open.
		if (null != data && (null == data || data.index > 0)) {
			Intent intent = new Intent();
			intent.putExtra("PositionData", data);
			setResult(103, intent);
			finish();
		}
	}
	
	@Override
	public void updateTitle(String title) {
		if (null != titleV) {
			if (null == title) {
				titleV.setText(R.string.catalog_title);
			} else {
				TextAutoFitter helper = new TextAutoFitter();
				// The fitter measures against the title view's current width and text size; if
				// init fails, the full title is set and invalidate is skipped.
				boolean initResult = helper.init(titleV.getWidth(), titleV.getTextSize());
				if (!initResult) {
					titleV.setText(title);
					return;
				} else {
					title = helper.getFitStr(title);
					titleV.setText(title);
				}
			}
			titleV.invalidate();
		}
	}

	@Override
	public void onUpdate(float percent) {
		if (null != loadingProgress && null != loadingText) {
			// percent is a fraction, so 0.375 becomes 37 after truncation and is shown as "37%".
			int percentInt = (int)(percent * 100);
			loadingProgress.setProgress(percentInt);
			String strPercent = new StringBuilder(String.valueOf(percentInt)).append("%").toString();
			loadingText.setText(strPercent);
		}
	}

	@Override
	public void onCatalogStart() {
		catalogStart = true;
		if (null != loadingLayout) {
			loadingLayout.setVisibility(View.VISIBLE);
			catalogProgressVisible = true;
		}
	}

	@Override
	public void onCatalogEnd() {
		catalogStart = false;
		if (null != loadingLayout) {
			loadingLayout.setVisibility(View.GONE);
			catalogProgressVisible = false;
		}
	}

	@Override
	public void onCatalogResult(CatalogData data) {
		catalogData = data;
		// Same mapping as onCreate: the top-level children become the list, and null gives zero
		// rows.
		catalogApt.setSource(null == catalogData ? null : catalogData.getChildren());
		catalogApt.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a task still running, so it does not keep going after the screen is gone.
		if (catalogStart && null != scene) {
			scene.cancleCatalogTask();
		}
		super.onDestroy();
	}
}
