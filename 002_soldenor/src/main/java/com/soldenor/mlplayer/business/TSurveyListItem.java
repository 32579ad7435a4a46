package com.soldenor.mlplayer.business;

/**
 * Smallest version, for CMGetNewContent only: the exam/survey/Q&A area writes the whole class
 * (CMGetNewContent fills it through its public Set methods).
 */
public class TSurveyListItem {
	public TSurveyListItem() {
	}
}
