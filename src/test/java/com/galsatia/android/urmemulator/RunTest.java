/*
 * Robolectric tests of running the default program: its result, step counter and elapsed time,
 * highlighting at slow rates, the halt, pause and step buttons, and the speed dialog with its
 * realtime mode. Each test sets the step delay through Host.speed or the speed dialog and then
 * waits on screen changes with Host.idleUntil. The ones that leave a run going halt it and await
 * its end before finishing.
 */
package com.galsatia.android.urmemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunTest {
	@Test
	public void factorialRunsToSixAndHeadsTheSavedPrograms() {
		// At speed 0 the run ends with 6 in R1. It adds a 16th entry, Last_Run_Program, whose
		// field 3 starts with "6|".
		Host host = Host.start();
		host.speed(0);
		host.run();
		host.awaitEnd();

		assertEquals("6", host.reg(0));
		assertTrue(host.steps() > 0);
		assertTrue(host.text(R.id.elapsed_time_tv).startsWith("Time: "));
		assertEquals(16, host.programsListed());
		host.menu(R.id.open_program);
		String[] first = (String[]) Host.alert().getListView().getAdapter().getItem(0);
		assertEquals("Last_Run_Program", first[0]);
		assertTrue(first[3].startsWith("6|"));
	}

	@Test
	public void screenFollowsEachStepAtFiftyMillisOrSlower() {
		// At 50 ms per step the screen follows each step: after three steps exactly one
		// instruction row is highlighted, and register row 1 is highlighted at some point.
		Host host = Host.start();
		host.speed(50);
		host.run();
		host.idleUntil(() -> host.steps() >= 3);

		int highlighted = 0;
		for (int i = 0; i < host.instructions().getChildCount(); i++)
			if (isHighlighted(host.row(i)))
				highlighted++;
		assertEquals(1, highlighted);
		host.idleUntil(() -> isHighlighted(host.registers().getChildAt(1)));
		assertTrue(host.text(R.id.elapsed_time_tv).startsWith("Time: "));
		host.click(R.id.button_halt);
		host.awaitEnd();
	}

	/**
	 * A view with no background counts as not highlighted. Otherwise its background must come from
	 * the main_back drawable.
	 */
	static boolean isHighlighted(View v) {
		return v.getBackground() != null
				&& shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.main_back;
	}

	@Test
	public void anUnreadyRowStopsTheRunWithAToast() {
		// The added row has no type, so Run refuses with a toast that names it by its 1-based
		// number, 21, and Run stays shown.
		Host host = Host.start();
		host.click(R.id.button_add_instruction);
		host.run();

		assertEquals("Instruction 21 is not ready", Host.toast());
		assertTrue(host.shown(R.id.button_run));
		assertFalse(host.shown(R.id.button_halt));
	}

	@Test
	public void haltStopsTheRunAndReturnsToEditingWithTheStateReached() {
		// While the run goes on the register fields are disabled. Halt re-enables them and keeps
		// the step count reached, R1 still 12 and R2 at least 1.
		Host host = Host.start();
		host.setReg(0, "12");
		host.speed(50);
		host.run();
		host.awaitRunning();
		assertFalse(host.register(0).isEnabled());
		Host.idleUntil(() -> host.steps() >= 4);

		host.click(R.id.button_halt);
		host.awaitEnd();
		assertTrue(host.shown(R.id.button_run));
		assertFalse(host.shown(R.id.button_halt));
		assertTrue(host.register(0).isEnabled());
		assertTrue(host.steps() >= 4);
		assertEquals("12", host.reg(0));
		assertTrue(Long.parseLong(host.reg(1)) >= 1);
	}

	@Test
	public void pauseStepsOneInstructionAtATimeThenContinues() throws Exception {
		Host host = Host.start();
		host.setReg(0, "12");
		host.speed(50);
		host.run();
		host.awaitRunning();
		assertFalse(host.shown(R.id.button_step));

		// Pause turns its label into "Continue" and shows Step. The count must then stay still
		// across two 300 ms waits, and each Step adds exactly one.
		host.click(R.id.button_pause);
		Host.idleUntil(() -> host.text(R.id.button_pause).equals("Continue"));
		assertTrue(host.shown(R.id.button_step));
		Thread.sleep(300);
		Host.idle();
		long paused = host.steps();
		Thread.sleep(300);
		Host.idle();
		assertEquals(paused, host.steps());

		host.click(R.id.button_step);
		Host.idleUntil(() -> host.steps() == paused + 1);
		Thread.sleep(300);
		Host.idle();
		assertEquals(paused + 1, host.steps());

		// Continue restores the "Pause" label, hides Step, and the count moves on again.
		host.click(R.id.button_pause);
		Host.idleUntil(() -> host.text(R.id.button_pause).equals("Pause"));
		assertFalse(host.shown(R.id.button_step));
		Host.idleUntil(() -> host.steps() > paused + 3);

		host.click(R.id.button_halt);
		host.awaitEnd();

		// 0! takes three steps; a step after the last one ends the run
		host.click(R.id.button_reset_registers);
		Host.press(android.app.AlertDialog.BUTTON_POSITIVE);
		// 2000 ms per step keeps the run from moving by itself between clicks. The loop waits for
		// counts 2 and 3, so the first step is counted before the pause holds.
		host.speed(2000);
		host.run();
		host.awaitRunning();
		host.click(R.id.button_pause);
		Host.idleUntil(() -> host.text(R.id.button_pause).equals("Continue"));
		for (long step = 2; step <= 3; step++) {
			host.click(R.id.button_step);
			final long reached = step;
			Host.idleUntil(() -> host.steps() == reached);
		}
		// The fourth Step ends the run, with 1 in R1 and the count still 3.
		host.click(R.id.button_step);
		Host.idleUntil(() -> host.shown(R.id.button_run));
		assertEquals("1", host.reg(0));
		assertEquals(3, host.steps());
	}

	@Test
	public void speedDialogSetsTheRateAndARunFollowsIt() throws Exception {
		Host host = Host.start();
		host.menu(R.id.choose_speed);
		// The speed dialog first checks item 3. Item 0 stores 2000 ms, and item 4 is chosen before
		// the run.
		assertEquals(3, Host.alert().getListView().getCheckedItemPosition());
		shadowOf(Host.alert()).clickOnItem(0);
		Host.idle();
		SharedPreferences prefs = host.emul.getSharedPreferences(Constants.PREFERENCES_NAME, 0);
		assertEquals(2000, prefs.getLong("sleepTime", -1));

		host.menu(R.id.choose_speed);
		shadowOf(Host.alert()).clickOnItem(4);
		Host.idle();
		host.setReg(0, "12");
		host.run();
		host.awaitRunning();

		host.menu(R.id.choose_speed);
		// Item 5 switches to realtime and shows a ProgressDialog. Cancelling it toasts "Still in
		// Realtime Mode!" and leaves the stored delay at 0.
		shadowOf(Host.alert()).clickOnItem(5);
		Host.idleUntil(() -> Host.dialog() instanceof ProgressDialog && Host.dialog().isShowing());
		ProgressDialog realtime = (ProgressDialog) Host.dialog();
		Thread.sleep(500); // the worker's first realtime pass reports while this dialog still shows
		Host.idle();
		realtime.cancel();
		Host.idle();
		assertEquals("Still in Realtime Mode!", Host.toast());
		assertEquals(0, prefs.getLong("sleepTime", -1));

		// Realtime chosen again survives a return and reopens its dialog. Its negative button
		// stores 100 ms (1000 / 100 = 10 steps a second), and the count keeps rising.
		host.menu(R.id.choose_speed);
		shadowOf(Host.alert()).clickOnItem(5);
		host.leaveAndReturn();
		Host.idleUntil(() -> Host.dialog() instanceof ProgressDialog && Host.dialog().isShowing());
		realtime = (ProgressDialog) Host.dialog();
		realtime.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(realtime.isShowing());
		assertEquals("Slowing to 10 times per second", Host.toast());
		assertEquals(100, prefs.getLong("sleepTime", -1));
		long slowed = host.steps();
		Host.idleUntil(() -> host.steps() > slowed + 2);

		host.click(R.id.button_halt);
		host.awaitEnd();
	}
}
