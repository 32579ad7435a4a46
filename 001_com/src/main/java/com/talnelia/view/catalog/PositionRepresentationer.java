/*
 * Abstract source of the prefix and suffix text placed around a position number. Subclasses build
 * a StringContent from a Context, and StringContent is a mutable pair of those two strings.
 * Because it is an inner class and not static, creating one needs an outer instance.
 */
package com.talnelia.view.catalog;

import android.content.Context;

public abstract class PositionRepresentationer {
	abstract public StringContent getRepresentation(Context context);
	
	public class StringContent {
		private String mPrefix;
		private String mSuffix;
		
		public StringContent(String prefix, String suffix) {
			mPrefix = prefix;
			mSuffix = suffix;
		}
		
		public String getPrefixContent() {
			return mPrefix;
		}
		
		public String getSuffixContent() {
			return mSuffix;
		}
		
		public void setPrefixContent(String prefix) {
			mPrefix = prefix;
		}
		
		public void setSuffixContent(String suffix) {
			mSuffix = suffix;
		}
	}	
}
