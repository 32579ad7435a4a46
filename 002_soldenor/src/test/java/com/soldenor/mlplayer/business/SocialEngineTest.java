package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The social engine as the pad screens call it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SocialEngineTest {
	@Test
	public void postsAndRepliesAreReadBack() throws IOException {
		TestServer.Start();
		CMEngine.SetSid(CMEngine.Call("login", "user", "alice", "password", "alice123").optString("sid"));
		TrainEngineTest.Rec rec = new TrainEngineTest.Rec();
		CMMicroblog blog = new CMMicroblog(rec, rec);
		blog.SetPaging(false);
		blog.SendMsg("Notes from the workshop");
		assertEquals(0, rec.Request());

		blog.SetPaging(true);
		blog.GetSelf();
		assertEquals(0, rec.Finish());
		TMessageItem post = new TMessageItem();
		blog.GetItem(0, post);
		assertEquals("Notes from the workshop", post.GetMsg());
		assertEquals("Alice Green", post.GetSender_fullname());

		blog.SetPaging(false);
		blog.ReplyMsg(post.GetID(), "Slides follow");
		assertEquals(0, rec.Request());
		blog.ReplyMsg("m999", "Lost");
		assertEquals(IMCommon.TResult.EGroupInexistence, rec.Request());
		blog.GetReply(post.GetID());
		assertEquals(0, rec.Finish());
		assertEquals(1, blog.GetItemCount());
		TMessageItem reply = new TMessageItem();
		blog.GetItem(0, reply);
		assertEquals("Slides follow", reply.GetMsg());
	}
}
