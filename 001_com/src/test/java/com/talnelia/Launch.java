package com.talnelia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.talnelia.bookstore.BookStoreActivity;
import com.talnelia.bookstore.XListView;
import com.quavetor.talnelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Start of 001_com: the server replacement on a free loopback port, the store's setting pointed at it,
 * BookStoreActivity under Robolectric; prints what shows and writes target/launch-001.png.
 * Run: mvn -q -pl 001_com -am test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		System.out.println("server replacement at " + TestServer.Start().url());
		Activity a = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.xListView);
		// the first page, and the covers of the rows on screen
		TestServer.Await(() -> list.getCount() > 2 && list.getChildAt(1) != null
				&& ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.cover)).getDrawable()).getBitmap() != null);
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("showing: " + a.getClass().getName());
		System.out.println("texts: " + TestServer.Texts(a));
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/launch-001.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
