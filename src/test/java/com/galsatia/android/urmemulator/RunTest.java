package com.galsatia.android.urmemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunTest {
	@Test
	public void factorialRunsToSixAndHeadsTheSavedPrograms() {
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

	static boolean isHighlighted(View v) {
		return v.getBackground() != null
				&& shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.main_back;
	}

	@Test
	public void anUnreadyRowStopsTheRunWithAToast() {
		Host host = Host.start();
		host.click(R.id.button_add_instruction);
		host.run();

		assertEquals("Instruction 21 is not ready", Host.toast());
		assertTrue(host.shown(R.id.button_run));
		assertFalse(host.shown(R.id.button_halt));
	}
}
