package com.soldenor.mlplayer.pad;

import static com.soldenor.mlplayer.ChatJobTest.Next;
import static com.soldenor.mlplayer.ChatJobTest.Tap;
import static com.soldenor.mlplayer.ChatJobTest.Shows;
import static com.soldenor.mlplayer.ChatJobTest.Texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.ChatJobTest;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMEngine;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The pad screens (tablet layout), shown as detail screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class PadJobTest {
	/** Logs in through the engine and opens the IM centre (the "im" item of the category tree). */
	static Activity Centre(String user, String pwd) throws Exception {
		TestServer.Start();
		CMEngine.SetSid(CMEngine.Call("login", "user", user, "password", pwd).getString("sid"));
		final int[] done = {-99};
		CMCategory.GetInstance().SetListener(new IMCommon.IMUpdateDataListener() {
			@Override
			public void OnUpdateDataProgress(int nProgress) {
			}

			@Override
			public void OnUpdateDataFinish(int nResult) {
				done[0] = nResult;
			}
		});
		CMCategory.GetInstance().UpdateData();
		TestServer.Await(() -> done[0] != -99);
		CMGlobal.getInstance().mLoginUIData.mblogin = true;
		CMCategoryItem im = null;
		for (int i = 0; i < CMCategory.GetInstance().TopItemCount(); i++) {
			if (CMCategory.GetInstance().GetTopItem(i).GetType().equals("im")) {
				im = CMCategory.GetInstance().GetTopItem(i);
			}
		}
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		host.PushFragmentToDetails(CMMicroBlogFragment.newInstance(im));
		return Next();
	}

	/** Clicks the IM centre's tab of page i. */
	static void Tab(Activity centre, int i) {
		((RadioGroup) centre.findViewById(R.id.tab_bar)).getChildAt(2 * i).performClick();
	}

	/** Types into an edit box and clicks a button of the screen. */
	static void Type(Activity a, int edit, String text, int button) {
		((EditText) a.findViewById(edit)).setText(text);
		if (button != 0) {
			a.findViewById(button).performClick();
		} else {
			((EditText) a.findViewById(edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
	}

	/** Waits for a screen shown for a result to close and gives its result to its opener. */
	static void Closed(Activity opener, Activity shown) {
		TestServer.Await(shown::isFinishing);
		shadowOf(opener).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
	}

	static void Toasted(String text) {
		TestServer.Await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedsPublishingAndReplies() throws Exception {
		Activity centre = Centre("alice", "alice123");
		TestServer.Await(() -> Shows(centre, "The new catalogue is out."));

		Tab(centre, 1); // mine: write a post
		centre.findViewById(R.id.rightbutton).performClick();
		Activity write = Next();
		String post = "Pad post " + UUID.randomUUID();
		Type(write, R.id.edtmessage, post, R.id.BtnOk);
		Closed(centre, write);
		TestServer.Await(() -> Shows(centre, post));

		Tab(centre, 0); // latest: reply to a post
		Tap(centre, "Ready for the workshop.");
		Activity reply = Next();
		TestServer.Await(() -> Shows(reply, "Me too."));
		Type(reply, R.id.EditComment, "Count me in", R.id.BtnComment);
		TestServer.Await(() -> Shows(reply, "Count me in"));

		Tab(centre, 2); // private: answer bob
		Tap(centre, "Thanks for your help today!");
		Activity answer = Next();
		assertTrue(Texts(answer.findViewById(R.id.message)).contains("Bob Stone"));
		Type(answer, R.id.edtmessage, "You are welcome", R.id.BtnOk);
		Toasted("Sent");
		TestServer.Await(answer::isFinishing);
	}

	@Test
	public void friendsSearchAndRequests() throws Exception {
		Activity centre = Centre("alice", "alice123");
		Tab(centre, 5);
		TestServer.Await(() -> Shows(centre, "Colleagues("));
		((ExpandableListView) centre.findViewById(R.id.list2)).expandGroup(0);
		TestServer.Await(() -> Shows(centre, "Bob Stone"));

		centre.findViewById(R.id.rightbutton).performClick(); // search people, ask one
		Activity search = Next();
		Type(search, R.id.EditSearch, "erin", 0);
		Tap(search, "Erin Moss");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Toasted("Friend request sent");

		Tab(centre, 4); // dave's request: agree
		TestServer.Await(() -> Shows(centre, "Dave Park"));
		ListView list = ChatJobTest.Find(centre.getWindow().getDecorView(), "Dave Park");
		list.getAdapter().getView(ChatJobTest.Row(list, "Dave Park"), null, list).findViewById(R.id.agree).performClick();
		TestServer.Await(() -> !Shows(centre, "Dave Park"));
		Tab(centre, 5);
		centre.findViewById(R.id.leftbutton).performClick(); // reload
		TestServer.Await(() -> Shows(centre, "Colleagues(3)"));
	}

	@Test
	public void groupsTopicsAndJoining() throws Exception {
		Activity centre = Centre("alice", "alice123");
		Tab(centre, 3);
		centre.findViewById(R.id.leftbutton).performClick(); // reload
		Tap(centre, "Sales club");
		Activity group = Next();
		TestServer.Await(() -> Shows(group, "Best opening lines"));

		group.findViewById(R.id.rightbutton).performClick(); // a new topic
		Activity topic = Next();
		String title = "Topic " + UUID.randomUUID();
		((EditText) topic.findViewById(R.id.EditTitle)).setText(title);
		Type(topic, R.id.EditMessage, "Which samples work best?", R.id.BtnOk);
		Closed(group, topic);
		Tap(group, title);
		Activity messages = Next();
		TestServer.Await(() -> Shows(messages, "Which samples work best?"));
		Type(messages, R.id.EditText, "The small ones", R.id.BtnCommit);
		TestServer.Await(() -> Shows(messages, "The small ones"));

		centre.findViewById(R.id.rightbutton).performClick(); // search groups, join one
		Activity search = Next();
		Type(search, R.id.EditSearch, "product", 0);
		Tap(search, "Product experts");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Toasted("You joined the group");
	}
}
