package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * One kind of request of a business object of the exam, survey and Q&A classes: the work runs on
 * the engine's worker (CMEngine.Run) and its answer is handed over on the main thread, always after
 * the call that started it has returned. Cancel drops the answers still to come, so no listener hears
 * of a cancelled request; for a load, a later request also drops the answer of an earlier one.
 */
final class CMQuizTask {
	/** Work on the worker thread; the reply holds "result" (IMCommon.TResult). */
	interface Work {
		JSONObject Run();
	}

	/** The answer, on the main thread. */
	interface Done {
		void Finish(int nResult, JSONObject data);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final boolean mLatestOnly;
	private volatile int mGeneration = 0;
	private volatile int mPending = 0;

	/** Loads: only the latest request reports. */
	CMQuizTask() {
		this(true);
	}

	/** bLatestOnly false: every request reports (posts such as likes and answers). */
	CMQuizTask(boolean bLatestOnly) {
		mLatestOnly = bLatestOnly;
	}

	boolean Start(final Work work, final Done done) {
		if (mLatestOnly) {
			++mGeneration;
			mPending = 0;
		}
		final int generation = mGeneration;
		++mPending;
		CMEngine.Run(new Runnable() {
			@Override
			public void run() {
				final JSONObject data = work.Run();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (generation != mGeneration) {
							return;
						}
						--mPending;
						done.Finish(data.optInt("result", IMCommon.TResult.EUnknownError), data);
					}
				});
			}
		});
		return true;
	}

	/** Calls a server action (see CMEngine.Call); offline it answers ENotSupportOffline. */
	boolean Call(final String action, Done done, final Object... params) {
		return Start(new Work() {
			@Override
			public JSONObject Run() {
				return CMEngine.IsOffline() ? CMEngine.Result(IMCommon.TResult.ENotSupportOffline)
						: CMEngine.Call(action, params);
			}
		}, done);
	}

	/** Work done on the device: its result still arrives later, on the main thread. */
	boolean Later(final int nResult, Done done) {
		return Start(new Work() {
			@Override
			public JSONObject Run() {
				return CMEngine.Result(nResult);
			}
		}, done);
	}

	void Cancel() {
		++mGeneration;
		mPending = 0;
		mHandler.removeCallbacksAndMessages(null);
	}

	boolean IsRunning() {
		return mPending > 0;
	}
}
