/*
 * Drives the tablet screens, under the sw600dp qualifier, as a user would, starting from alice's
 * IM centre shown as a detail fragment. Centre logs in, finds the first top category item of type
 * im, pushes its fragment into a freshly set-up BaseActivity and returns the activity that Next
 * gives. The helpers switch tabs, type then click, hand a closed screen's result back to its
 * opener, and confirm a dialog and then wait for a toast. Tests chain screens with Next and wait
 * on visible text with Shows; posts and topics carry random UUIDs, so their text is new on each
 * run.
 */
package com.soldenor.mlplayer.pad;

import static com.soldenor.mlplayer.ChatJobTest.Next;
import static com.soldenor.mlplayer.ChatJobTest.Shows;
import static com.soldenor.mlplayer.ChatJobTest.Tap;
import static com.soldenor.mlplayer.TestServer.Await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.ChatJobTest;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.zydx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/** The pad screens (tablet layout), shown as detail screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class PadJobTest {
	/** Alice's IM centre: the category tree's item of type "im". */
	static Activity Centre() throws Exception {
		ChatJobTest.LogIn("alice", "alice123");
		int i = 0;
		// Takes the index of the first top item whose type is im.
		while (!CMCategory.GetInstance().GetTopItem(i).GetType().equals("im")) {
			i++;
		}
		Robolectric.buildActivity(BaseActivity.class).setup().get()
				.PushFragmentToDetails(CMMicroBlogFragment.newInstance(CMCategory.GetInstance().GetTopItem(i)));
		return Next();
	}

	/**
	 * Clicks child 2*i of the tab bar, so tab i is every second child.
	 */
	static void Tab(Activity centre, int i) {
		((RadioGroup) centre.findViewById(R.id.tab_bar)).getChildAt(2 * i).performClick();
	}

	/** Types into an edit box, then clicks button. */
	static void Type(Activity a, int edit, String text, int button) {
		((EditText) a.findViewById(edit)).setText(text);
		a.findViewById(button).performClick();
	}

	/** Gives the result of a screen shown for one to its opener once it closed. */
	static void Closed(Activity opener, Activity shown) {
		// Waits until the shown screen is finishing, then passes its intent, result code and
		// result intent to the opener through the shadow.
		Await(shown::isFinishing);
		shadowOf(opener).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
	}

	static void ConfirmedWith(String toast) {
		// Clicks the positive button of the latest alert dialog, then waits until the latest toast
		// shows the given text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void imCentreClosesAndIsMadeAgainFromItsStateWithoutACrash() throws Exception {
		Activity centre = Centre();
		Await(() -> Shows(centre, "The new catalogue is out.")); // its pages are in the pager
		// A centre remade from its saved state must come up finishing rather than crash.
		assertTrue(Screens.Remade(centre).isFinishing());
		centre.finish();
		// Destroys the centre by calling performDestroy reflectively; idling the main looper then
		// runs the work posted on destroy inside the test.
		ReflectionHelpers.callInstanceMethod(Activity.class, centre, "performDestroy");
		shadowOf(Looper.getMainLooper()).idle(); // the pager lets go of its pages
	}

	@Test
	public void feedsPublishingAndReplies() throws Exception {
		Activity centre = Centre();
		Await(() -> Shows(centre, "The new catalogue is out."));
		Tab(centre, 1); // mine: write a post
		centre.findViewById(R.id.rightbutton).performClick();
		Activity write = Next();
		String post = "Pad post " + UUID.randomUUID();
		// The write screen sends the post and closes; passing its result back lets the centre show
		// the new post.
		Type(write, R.id.edtmessage, post, R.id.BtnOk);
		Closed(centre, write);
		Await(() -> Shows(centre, post));

		Tab(centre, 0); // latest: reply to a post
		Tap(centre, "Ready for the workshop.");
		Activity reply = Next();
		Await(() -> Shows(reply, "Me too."));
		Type(reply, R.id.EditComment, "Count me in", R.id.BtnComment);
		Await(() -> Shows(reply, "Count me in"));

		Tab(centre, 2); // private: answer bob
		Tap(centre, "Thanks for your help today!");
		Activity answer = Next();
		// The answer screen's message view names the sender, Bob Stone.
		assertTrue(ChatJobTest.Texts(answer.findViewById(R.id.message)).contains("Bob Stone"));
		Type(answer, R.id.edtmessage, "You are welcome", R.id.BtnOk);
		// Sending closes the answer screen and shows the Sent toast.
		Await(() -> answer.isFinishing() && "Sent".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void friendsSearchAndRequests() throws Exception {
		Activity centre = Centre();
		Tab(centre, 5);
		// Group titles carry a member count, as in Colleagues(3) once the request has been agreed.
		Await(() -> Shows(centre, "Colleagues("));
		((ExpandableListView) centre.findViewById(R.id.list2)).expandGroup(0);
		Await(() -> Shows(centre, "Bob Stone"));
		centre.findViewById(R.id.rightbutton).performClick(); // search people, ask one
		Activity search = Next();
		Type(search, R.id.EditSearch, "erin", R.id.BtnOk);
		Tap(search, "Erin Moss");
		ConfirmedWith("Friend request sent");

		Tab(centre, 4); // dave's request: agree
		Await(() -> Shows(centre, "Dave Park"));
		ListView list = ChatJobTest.Find(centre.getWindow().getDecorView(), "Dave Park");
		// Builds the row view for Dave Park from the adapter and clicks its agree button.
		list.getAdapter().getView(ChatJobTest.Row(list, "Dave Park"), null, list).findViewById(R.id.agree).performClick();
		Await(() -> !Shows(centre, "Dave Park"));
		Tab(centre, 5);
		centre.findViewById(R.id.leftbutton).performClick(); // reload
		// After agreeing and reloading, the group count reads 3.
		Await(() -> Shows(centre, "Colleagues(3)"));
	}

	@Test
	public void groupsTopicsAndJoining() throws Exception {
		Activity centre = Centre();
		Tab(centre, 3);
		centre.findViewById(R.id.leftbutton).performClick(); // load
		Tap(centre, "Sales club");
		Activity group = Next();
		Await(() -> Shows(group, "Best opening lines"));
		group.findViewById(R.id.rightbutton).performClick(); // a new topic
		Activity topic = Next();
		String title = "Topic " + UUID.randomUUID();
		((EditText) topic.findViewById(R.id.EditTitle)).setText(title);
		Type(topic, R.id.EditMessage, "Which samples work best?", R.id.BtnOk);
		// Passing the topic screen's result to the group makes the new title appear there to be
		// tapped.
		Closed(group, topic);
		Tap(group, title);
		Activity messages = Next();
		Await(() -> Shows(messages, "Which samples work best?"));
		Type(messages, R.id.EditText, "The small ones", R.id.BtnCommit);
		Await(() -> Shows(messages, "The small ones"));

		centre.findViewById(R.id.rightbutton).performClick(); // search groups, join one
		Activity search = Next();
		Type(search, R.id.EditSearch, "product", R.id.BtnOk);
		Tap(search, "Product experts");
		// Joining is confirmed through a dialog and ends with the "You joined the group" toast.
		ConfirmedWith("You joined the group");
	}
}
