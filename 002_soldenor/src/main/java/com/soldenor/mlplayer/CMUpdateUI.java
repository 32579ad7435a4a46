/*
 * Downloads an application update through CMUpdate with 0–100 progress, and on success opens the
 * downloaded file with the package-archive type before closing. The download starts without a
 * prompt only when the intent's bAsk extra is false: at creation, if CMGlobal's update URL is
 * empty, or whenever a new intent arrives. Any running update is cancelled in onDestroy and
 * finalize.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMUpdate;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

import java.io.File;

public class CMUpdateUI extends BaseActivity implements IMCommon.IMUpdateDataListener {

    private CMUpdate mUpdate = null;
    private ProgressBar m_pProgress = null;
    private TextView percent = null;

    private View.OnClickListener mUpdateListener = new View.OnClickListener() {
        public void onClick(View v) {
            Update();
        }
    };

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.update);

        setTitle(R.string.up_title);

        percent = (TextView) findViewById(R.id.percent);
        m_pProgress = (ProgressBar) findViewById(R.id.progress);
        m_pProgress.setMax(100);
        m_pProgress.setProgress(0);

        // An empty update URL leads to StartUpdate; a non-empty one leaves the screen idle after
        // creation.
        if (CMGlobal.getInstance().GetUpdateUrl()
                .length() <= 0) {
            StartUpdate();
        }

    }

    protected void onDestroy() {
        if (mUpdate != null) {
            mUpdate.Cancel();
            mUpdate = null;
        }
        super.onDestroy();

    }

    public void finalize() {

        if (mUpdate != null) {
            mUpdate.Cancel();
            mUpdate = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored first, so StartUpdate reads its bAsk extra rather than the
        // previous one.
        setIntent(intent);
        StartUpdate();
    }

    private void StartUpdate() {

        // bAsk defaults to true, so an intent without that extra does not start the download here.
        boolean bAsk = getIntent().getBooleanExtra("bAsk", true);
        if (!bAsk) {
            Update();
        }

    }

    private void Update() {

        // CMUpdate is created lazily and then reused, so repeated calls go to the same instance
        // until onDestroy clears it.
        if (mUpdate == null) {
            mUpdate = new CMUpdate(this);
        }
        if (mUpdate.Update()) {
        }

    }

    public void OnUpdateDataProgress(int nPercent) {
        // The bar's maximum is 100, so nPercent is shown directly as a percentage in both the bar
        // and the progress text.
        m_pProgress.setProgress(nPercent);
        percent.setText(String.format(getString(R.string.progress), nPercent));

    }

    public void OnUpdateDataFinish(int Result) {
        // Result 0 opens the file at GetPathName with the package-archive MIME type and closes
        // this screen; any other result only shows up_failure and leaves the screen open.
        if (Result == 0) {
            String sPathName = mUpdate.GetPathName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(sPathName)), "application/vnd.android.package-archive");
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.up_failure),
                    Toast.LENGTH_LONG).show();
        }

    }

}
