/*
 * Drives the saved-account list adapter under Robolectric with two accounts. It checks that a row
 * view passed back in is reused and rebound, and that tapping the name and the delete button each
 * post a message to the given Handler. The Handler records each message, so the main looper must
 * be idled before the list is compared.
 */
package com.raldator.sdk.app.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.raldator.sdk.R;
import com.raldator.sdk.app.model.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsAdapterTest {

	@Test
	public void rowsShowAccountsAndReportPickAndDelete() {
		Context app = RuntimeEnvironment.getApplication();
		final List<String> got = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				// A message whose what is 1 is read with the key selIndex and any other with
				// delIndex, and -1 marks a missing key; so "2 1" is a delete of index 1.
				got.add(m.what + " " + m.getData().getInt(m.what == 1 ? "selIndex" : "delIndex", -1));
			}
		};
		OptionsAdapter a = new OptionsAdapter(app, h, new ArrayList<>(Arrays.asList(new Account("t1", "ann", "1"), new Account("t2", "bob", "2"))));
		View row = a.getView(0, null, null);
		// Passing row 0's view as convertView must return that same view, rebound to position 1,
		// which is why bob is the name found on it.
		assertSame(row, a.getView(1, row, null));
		TextView tv = row.findViewById(R.id.raldator_login_oi_tv);
		assertEquals("bob", tv.getText().toString());
		tv.performClick();
		row.findViewById(R.id.raldator_login_oi_ib).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("1 1", "2 1"), got);
	}
}
