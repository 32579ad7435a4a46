// Stand-in for the JPush push service's SDK (not available): answer of setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode 0: alias and tags were set. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
