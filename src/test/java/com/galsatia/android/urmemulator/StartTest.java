/*
 * Robolectric test of the first-launch state reached through Host.start: it checks the seeded
 * register and instruction rows, that the controls and instruction scroll view pass
 * Host.assertRoomy, and that the listed programs agree with the stored programs file.
 */
package com.galsatia.android.urmemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstLaunchSeedsTheExamplesAndShowsFactorial() throws Exception {
		Host host = Host.start();

		assertEquals(1, host.registers().getChildCount());
		assertEquals("3", host.reg(0));
		assertEquals(20, host.instructions().getChildCount());
		// The second child of the first instruction row must read "J".
		assertEquals("J", ((android.widget.EditText) host.row(0).getChildAt(1)).getText().toString());
		assertTrue(host.shown(R.id.button_add_register));
		assertTrue(host.shown(R.id.button_add_instruction));
		assertEquals(15, host.programsListed());
		for (int id : new int[] { R.id.button_add_register, R.id.button_remove_register, R.id.button_reset_registers,
				R.id.button_add_instruction, R.id.button_remove_last_instruction,
				R.id.button_remove_all_instructions, R.id.button_run, R.id.lineallayout_parent_for_registers_title })
			Host.assertRoomy(host.view(id));
		Host.assertRoomy(host.view(R.id.instructions_scroll_view));
		// The scroll view must be at least one row tall so the first instruction row can be seen.
		assertTrue(host.view(R.id.instructions_scroll_view).getHeight() >= host.row(0).getHeight());

		// Only lines exactly equal to "Example_Program" count, so this total must match the
		// fifteen programs listed above.
		int examples = 0;
		for (String line : host.programsFile().split("\n"))
			if (line.equals("Example_Program"))
				examples++;
		assertEquals(15, examples);
	}
}
