package com.soldenor.mlplayer.business;

/**
 * A channel's content from the server: courses or news of a category (news with banner head
 * items), the courses of the user's position, a training's items, the courses of a mark, or one
 * news or courseware by id. Items arrive through the CMContenthandler callback, paged.
 */
public class CMBrowser extends CMContenthandler {
	public CMBrowser(IMCommon.IMUpdateDataListener pListener) {
		super(0);
		m_pListener1 = pListener;
	}

	/** The items of category categoryId; type is the channel's type (course or news). */
	public boolean Request(String type, String categoryId) {
		return Ask("browse", "type", type, "category", categoryId);
	}

	public boolean RequestPisitionCourse() {
		return Ask("positioncourse");
	}

	public boolean RequestTrain(String type, String trainId) {
		return Ask("browse", "type", type, "train", trainId);
	}

	public boolean RequestMarkClass(String markId) {
		return Ask("markcourse", "mark", markId);
	}

	/** One news item; opening it puts it among the recent items. */
	public boolean RequestNewsById(String id) {
		return Ask("newsbyid", "id", id);
	}

	/** One courseware; opening it puts it among the recent items. */
	public boolean RequestCoursewareById(String id) {
		return Ask("coursewarebyid", "id", id);
	}

	private volatile boolean mById = false;

	private boolean Ask(String action, Object... params) {
		mById = action.endsWith("byid");
		return mList.Request(action, params);
	}

	@Override
	void OnAnswer(int nResult) {
		if (mById && nResult == IMCommon.TResult.ESuccess) {
			CMRecentContent.Add(mList.get(0));
		}
	}
}
