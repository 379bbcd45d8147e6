/*
 * Robolectric tests of what survives leaving Emul and returning, a full relaunch, and a run that
 * goes on while the screen is away. Each test edits registers or rows, goes through
 * Host.leaveAndReturn, leave/comeBack or relaunch, and then compares the screen with what it held
 * before. They also compare the saved-program count and the service's notification.
 */
package com.galsatia.android.urmemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	@Test
	public void screenComesBackAsItWasAndProgramsPersist() {
		Host host = Host.start();
		host.setReg(0, "4");
		host.click(R.id.button_add_register);
		host.setReg(1, "9");
		((EditText) host.row(2).getChildAt(2)).setText("5");
		host.click(R.id.button_add_instruction);

		host.leaveAndReturn();
		assertEquals("4", host.reg(0));
		assertEquals("9", host.reg(1));
		assertEquals("5", ((EditText) host.row(2).getChildAt(2)).getText().toString());
		assertEquals(21, host.instructions().getChildCount());
		assertEquals("Select type", ((EditText) host.row(20).getChildAt(1)).getText().toString());
		// 15 entries means no run has happened yet, so there is no last-run entry.
		assertEquals(15, host.programsListed());

		// Removing the added row leaves only ready rows, so the run that follows can start.
		host.click(R.id.button_remove_last_instruction);
		((EditText) host.row(2).getChildAt(2)).setText("4");
		host.setReg(1, "");
		host.speed(0);
		host.run();
		host.awaitEnd();
		String steps = host.text(R.id.step_counter_tv);
		host.leaveAndReturn();
		// The run's result and its step-counter text must be shown again after the return.
		assertEquals("24", host.reg(0));
		assertEquals(steps, host.text(R.id.step_counter_tv));
		assertTrue(host.shown(R.id.step_counter_tv));
		// The run has added the last-run entry, taking the count from 15 to 16.
		assertEquals(16, host.programsListed());

		// A user save survives a relaunch, and is listed at position 1 just below
		// Last_Run_Program.
		host.saveAs("kept");
		host.relaunch();
		assertEquals(17, host.programsListed());
		host.menu(R.id.open_program);
		assertEquals("Last_Run_Program", ((String[]) Host.alert().getListView().getAdapter().getItem(0))[0]);
		assertEquals("kept", ((String[]) Host.alert().getListView().getAdapter().getItem(1))[1]);
	}

	@Test
	public void runGoesOnWhileAwayUnderANotification() throws Exception {
		Host host = Host.start();
		NotificationManager manager = (NotificationManager) host.emul.getSystemService(Context.NOTIFICATION_SERVICE);
		host.setReg(0, "12");
		// 50 ms per step keeps the run going long enough to leave the screen in the middle of it.
		host.speed(50);
		host.run();
		host.awaitRunning();

		// While running there is exactly one ongoing notification titled "URM", and its content
		// intent opens Emul.
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		Notification notification = shown.get(0);
		assertEquals("URM", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Working ...", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Emul.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// The test leaves after at least two steps and stays away 600 ms. After the return, the
		// counter must pass left + 5 with Halt still shown.
		Host.idleUntil(() -> host.steps() >= 2);
		host.leave();
		long left = host.steps();
		Thread.sleep(600);
		host.comeBack();
		Host.idleUntil(() -> host.steps() > left + 5);
		assertTrue(host.shown(R.id.button_halt));

		host.click(R.id.button_halt);
		host.awaitEnd();
		// Halting removes the notification.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		// This run, with R1 = 3, ends while the screen is away. On return R1 shows 6 and Run is
		// back, so the result reaches the screen after the return.
		host.click(R.id.button_reset_registers);
		Host.press(android.app.AlertDialog.BUTTON_POSITIVE);
		host.setReg(0, "3");
		host.run();
		host.awaitRunning();
		host.leave();
		host.awaitEnd();
		host.comeBack();
		assertEquals("6", host.reg(0));
		assertTrue(host.shown(R.id.button_run));
	}

	@Test
	public void realtimeDialogComesBackAfterAReturn() {
		// At speed 0 a ProgressDialog shows during the run. Leaving closes that dialog, and after
		// the return a different one must appear.
		Host host = Host.start();
		host.setReg(0, "12");
		host.speed(0);
		host.run();
		Host.idleUntil(() -> Host.dialog() instanceof ProgressDialog && Host.dialog().isShowing());
		ProgressDialog first = (ProgressDialog) Host.dialog();

		host.leaveAndReturn();
		assertFalse(first.isShowing());
		Host.idleUntil(() -> Host.dialog() != first && Host.dialog() instanceof ProgressDialog
				&& Host.dialog().isShowing());

		host.click(R.id.button_halt);
		host.awaitEnd();
	}
}
