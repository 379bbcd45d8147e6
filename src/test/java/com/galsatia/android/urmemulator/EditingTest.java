/*
 * Robolectric tests of the portrait editing controls, each driving a fresh Host through clicks and
 * dialog presses and then reading the resulting views. They cover register rows, instruction rows
 * with their type chooser, and the registers title that folds its panel. Reset and remove-all sit
 * behind an AlertDialog, so the tests press the negative button first to show nothing changes,
 * then the positive one.
 */
package com.galsatia.android.urmemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {
	@Test
	public void registersAddRemoveAndResetBehindConfirmation() {
		// A finished run at speed 0 leaves the step counter showing, so the confirmed reset
		// further down can be seen hiding it.
		Host host = Host.start();
		host.speed(0);
		host.run();
		host.awaitEnd();
		assertTrue(host.shown(R.id.step_counter_tv));

		// count is however many register rows the run left. The added row is labelled "R" plus its
		// 1-based position, so with 3 rows the new fourth reads R4.
		int count = host.registers().getChildCount();
		host.click(R.id.button_add_register);
		assertEquals(count + 1, host.registers().getChildCount());
		assertEquals("R" + (count + 1), ((android.widget.TextView) ((android.view.ViewGroup) host.registers().getChildAt(count)).getChildAt(0)).getText().toString());
		// This removes count + 1 times, enough to reach zero rows, but one empty register row
		// remains, so removal stops at a single row.
		for (int i = 0; i <= count; i++)
			host.click(R.id.button_remove_register);
		assertEquals(1, host.registers().getChildCount());
		assertEquals("", host.reg(0));

		// A value and a second row exist before the reset, so the cancelled reset can be seen
		// keeping both rows and the counter.
		host.setReg(0, "7");
		host.click(R.id.button_add_register);
		host.click(R.id.button_reset_registers);
		Host.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, host.registers().getChildCount());
		assertTrue(host.shown(R.id.step_counter_tv));

		host.click(R.id.button_reset_registers);
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, host.registers().getChildCount());
		assertEquals("", host.reg(0));
		assertFalse(host.shown(R.id.step_counter_tv));
		assertFalse(host.shown(R.id.elapsed_time_tv));
	}

	@Test
	public void instructionsAddChooseTypeRemoveAndReset() {
		Host host = Host.start();
		// The default program fills 20 rows. The added 21st row has only its two fixed children,
		// with the type field at index 1.
		host.click(R.id.button_add_instruction);
		assertEquals(21, host.instructions().getChildCount());
		EditText type = (EditText) host.row(20).getChildAt(1);
		assertEquals("Select type", type.getText().toString());

		// arguments lists the argument count for each chooser item in order. A row holds 2 + that
		// many children, so J at item 2 gives 5.
		int[] arguments = { 1, 1, 3, 2 };
		String[] types = { "S", "Z", "J", "T" };
		for (int item = 0; item < 4; item++) {
			type.performClick();
			Host.idle();
			shadowOf(Host.alert()).clickOnItem(item);
			Host.idle();
			assertEquals(types[item], type.getText().toString());
			assertEquals(2 + arguments[item], host.row(20).getChildCount());
		}
		((EditText) host.row(20).getChildAt(2)).setText("1");
		((EditText) host.row(20).getChildAt(3)).setText("2");
		host.menu(R.id.save_program);
		String shown = Host.text(Host.dialog(), R.id.save_program_interface_instructions);
		assertTrue(shown.endsWith("I21: T(1,2)\n"));
		// Dismissing the save dialog leaves the confirmation dialogs that follow as the latest
		// ones for Host.press.
		Host.dialog().dismiss();

		host.click(R.id.button_remove_last_instruction);
		assertEquals(20, host.instructions().getChildCount());

		host.click(R.id.button_remove_all_instructions);
		Host.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(20, host.instructions().getChildCount());
		host.click(R.id.button_remove_all_instructions);
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, host.instructions().getChildCount());
		// After remove-all leaves one row, removing the last row does nothing, and the remaining
		// row is back to "Select type".
		host.click(R.id.button_remove_last_instruction);
		assertEquals(1, host.instructions().getChildCount());
		assertEquals("Select type", ((EditText) host.row(0).getChildAt(1)).getText().toString());
	}

	@Test
	public void registersTitleHidesAndShowsThePanelAndCounters() {
		Host host = Host.start();
		// Each click on the title flips both the panel and the step counter's parent between GONE
		// and VISIBLE, and the label between "show" and "hide".
		host.click(R.id.lineallayout_parent_for_registers_title);
		assertEquals(View.GONE, host.view(R.id.linear_layout_under_registers_title).getVisibility());
		assertEquals(View.GONE, host.view(R.id.step_counter_parent).getVisibility());
		assertEquals("show", host.text(R.id.textView_registers_hide_show_toggle));

		host.click(R.id.lineallayout_parent_for_registers_title);
		assertEquals(View.VISIBLE, host.view(R.id.linear_layout_under_registers_title).getVisibility());
		assertEquals(View.VISIBLE, host.view(R.id.step_counter_parent).getVisibility());
		assertEquals("hide", host.text(R.id.textView_registers_hide_show_toggle));
	}
}
