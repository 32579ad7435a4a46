/*
 * Checks three widget contracts with Robolectric on the application context. ListViewCustom puts
 * one header row ahead of the adapter's rows. PagerSlidingTabStrip makes one child per pager page,
 * and a tap on a tab selects its page while the pager's own page-change listener still hears it.
 * TimerCountdown starts with base 0, counts down on the main looper's clock, and calls its
 * tick-down listener once at zero. The timer test moves time forward through the shadow main
 * looper instead of waiting.
 */
package com.soldenor.mlplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The contracts the screens rely on: list header offset, tab strip children and listener, countdown base. */
@RunWith(RobolectricTestRunner.class)
public class WidgetContractsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void listViewCustomHasOneHeaderBeforeTheRows() {
		ListViewCustom list = new ListViewCustom(ctx);
		list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		assertEquals(1, list.getHeaderViewsCount());
		// Position 0 is the header, so the first adapter row "a" sits at position 1.
		assertEquals("a", list.getItemAtPosition(1));
	}

	@Test
	public void tabStripHoldsTabIAsChildIAndKeepsThePagersListener() {
		ViewPager pager = new ViewPager(ctx);
		// Three pages titled t0 to t2; each page is a bare View added to the container and matched
		// to its object by identity.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "t" + position;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = new View(ctx);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		final List<Integer> selected = new ArrayList<Integer>();
		// This listener is set on the pager before the strip is attached, so the asserts after the
		// click show that the strip did not replace it.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		PagerSlidingTabStrip strip = new PagerSlidingTabStrip(ctx);
		strip.setViewPager(pager);
		assertEquals(3, strip.getChildCount());

		strip.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		// A tap on tab 2, starting from page 0, gives exactly one selection event, for page 2.
		assertEquals(List.of(2), selected);
		assertTrue(strip.getChildAt(2).isSelected());
	}

	@Test
	public void countdownBaseIsZeroUntilSetAndTicksDownOnce() {
		TimerCountdown timer = new TimerCountdown(ctx);
		assertEquals(0, timer.getBase());
		// A one-element array lets the anonymous listener change the count, because a captured
		// local variable must be effectively final.
		final int[] ticks = new int[1];
		timer.setOnTickDownListener(new TimerCountdown.OnTickDownListener() {
			@Override
			public void onTickDown(TimerCountdown t) {
				ticks[0]++;
			}
		});
		timer.setBase(3000);
		timer.start();
		// Advances the main looper's clock by 1500 ms and runs what falls due, so 1500 ms of the
		// 3000 ms base remain when the timer is stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		timer.stop();
		long left = timer.getCurrent();
		assertEquals(1500, left);
		// Counting resumes from 1500 ms. Five seconds runs well past the end, so the timer must
		// stop at 0 showing 00:00, and the listener must fire only once.
		timer.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, ticks[0]);
		assertEquals(0, timer.getCurrent());
		assertEquals("00:00", timer.getText().toString());
	}
}
