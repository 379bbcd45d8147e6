/*
 * Robolectric tests of saved programs through the options menu: save with name checks, the open
 * list with its preview, load and delete, a run of several example programs, the console dialog,
 * and dialog layout with a long program. Several tests run the default program first. That puts
 * Last_Run_Program at position 0 and shifts the other entries down by one.
 */
package com.galsatia.android.urmemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {
	@Test
	public void saveChecksTheNameAndAddsBelowTheLastRun() throws Exception {
		// The run puts a last-run entry at position 0, so the save below lands at position 1.
		Host host = Host.start();
		host.speed(0);
		host.run();
		host.awaitEnd();

		host.menu(R.id.save_program);
		Dialog save = Host.dialog();
		// The save dialog previews the editor's program, one "In: " line per instruction.
		assertTrue(Host.text(save, R.id.save_program_interface_instructions).startsWith("I1: J(1,2,18)\nI2: S(2)\n"));
		EditText name = save.findViewById(R.id.save_program_interface_name);
		EditText description = save.findViewById(R.id.save_program_interface_description);
		// An empty name, or the marker in either the name or the description, is refused with a
		// toast, and the dialog stays open each time.
		save.findViewById(R.id.save_program_interface_ok_button).performClick();
		assertEquals("The program needs a name", Host.toast());
		name.setText("a[$%NEWLINE%$]b");
		save.findViewById(R.id.save_program_interface_ok_button).performClick();
		assertEquals("Sorry but \"[$%NEWLINE%$]\" isn't allowed", Host.toast());
		// A real newline in the name is accepted.
		name.setText("fact\n6");
		description.setText("x[$%NEWLINE%$]");
		save.findViewById(R.id.save_program_interface_ok_button).performClick();
		assertEquals("Sorry but \"[$%NEWLINE%$]\" isn't allowed", Host.toast());
		assertTrue(save.isShowing());

		// The accepted save closes the dialog and toasts the name as typed. The list then holds 17
		// entries: 15 plus the last run plus this one. The stored name has its newline replaced by
		// the marker, and the empty description becomes the default text.
		description.setText("");
		save.findViewById(R.id.save_program_interface_ok_button).performClick();
		Host.idle();
		assertFalse(save.isShowing());
		assertEquals("fact\n6 saved", Host.toast());
		host.menu(R.id.open_program);
		ListAdapter list = Host.alert().getListView().getAdapter();
		assertEquals(17, list.getCount());
		String[] saved = (String[]) list.getItem(1);
		assertEquals("User Program", saved[0]);
		assertEquals("fact[$%NEWLINE%$]6", saved[1]);
		assertEquals("No available description", saved[2]);
		assertTrue(host.programsFile().startsWith("User Program\nfact[$%NEWLINE%$]6\nNo available description\n6|"));
	}

	@Test
	public void openListsPreviewsLoadsAndDeletes() throws Exception {
		Host host = Host.start();
		host.speed(0);
		host.run();
		host.awaitEnd();
		// After the run and this save, position 0 holds the last run, 1 holds "mine", and 2 holds
		// max(x,y).
		host.saveAs("mine");

		host.menu(R.id.open_program);
		AlertDialog chooser = Host.alert();
		ListAdapter list = chooser.getListView().getAdapter();
		// Each of the first three rows carries a different drawable, checked by the resource it
		// was created from.
		int[] icons = { R.drawable.icone_vermelho, R.drawable.icone_verde, R.drawable.icone_azul };
		for (int i = 0; i < 3; i++) {
			ImageView icon = list.getView(i, null, chooser.getListView()).findViewById(R.id.imageview_icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// The preview shows the name, description and instruction listing. Cancel closes it and
		// leaves the editor's 20 rows untouched.
		shadowOf(chooser).clickOnItem(2); // max(x,y)
		Host.idle();
		Dialog preview = Host.dialog();
		assertEquals("max(x,y) = if x >= y, x, otherwise y", Host.text(preview, R.id.saved_program_name));
		assertTrue(Host.text(preview, R.id.saved_program_description).startsWith("If R1 is larger"));
		assertEquals("I1: J(1,3,5)\nI2: J(2,3,6)\nI3: S(3)\nI4: J(1,1,1)\nI5: T(2,1)\n",
				Host.text(preview, R.id.saved_program_instructions));
		preview.findViewById(R.id.saved_program_cancel_button).performClick();
		Host.idle();
		assertFalse(preview.isShowing());
		assertEquals(20, host.instructions().getChildCount());

		// Loading the example also sets its register values, 10 and 5, and hides the step counter
		// left by the run.
		host.open(2);
		assertEquals(2, host.registers().getChildCount());
		assertEquals("10", host.reg(0));
		assertEquals("5", host.reg(1));
		assertEquals(5, host.instructions().getChildCount());
		assertFalse(host.shown(R.id.step_counter_tv));

		// The delete in the preview asks with a message naming the program. Confirming closes the
		// preview as well, and removes the name from the list and the file.
		host.menu(R.id.open_program);
		shadowOf(Host.alert()).clickOnItem(1);
		Host.idle();
		preview = Host.dialog();
		preview.findViewById(R.id.saved_program_delete_button).performClick();
		Host.idle();
		assertEquals("This will delete:\n\nmine", shadowOf(Host.alert()).getMessage().toString());
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(preview.isShowing());
		assertEquals(16, host.programsListed());
		assertFalse(host.programsFile().contains("mine"));
	}

	@Test
	public void examplesMinQuotientByZeroAndPowerOfZeroGiveTheirResults() {
		Host host = Host.start();
		host.speed(0);
		// list position (below the last-run entry after the first run), R1, R2, result
		String[][] cases = { { "1", "3", "5", "3" }, // min(x,y)
				{ "5", "7", "0", "0" }, // quotient(x,y)
				{ "7", "3", "0", "1" } }; // power(x,y)
		for (String[] c : cases) {
			host.open(Integer.parseInt(c[0]));
			host.setReg(0, c[1]);
			host.setReg(1, c[2]);
			host.run();
			host.awaitEnd();
			// The list position is the message, so a failing case names itself: 3 and 5 give 3,
			// division by 0 gives 0, and 3 to the power 0 gives 1.
			assertEquals(c[0], c[3], host.reg(0));
		}
	}

	@Test
	public void everyProgramDeletedLeavesAnEmptyListThatTakesANewOne() throws Exception {
		Host host = Host.start();
		// Fifteen deletes at position 0 empty the list, and it is still empty after a return.
		for (int i = 0; i < 15; i++) {
			host.menu(R.id.open_program);
			shadowOf(Host.alert()).clickOnItem(0);
			Host.idle();
			Host.dialog().findViewById(R.id.saved_program_delete_button).performClick();
			Host.idle();
			Host.press(AlertDialog.BUTTON_POSITIVE);
		}
		host.leaveAndReturn();
		assertEquals(0, host.programsListed());

		host.saveAs("mine");
		assertEquals(1, host.programsListed());
		// 18 characters is exactly "User Program\nmine\n" (12 + 1 + 4 + 1), so the new entry
		// starts the file.
		assertEquals("User Program\nmine\n", host.programsFile().substring(0, 18));
	}

	@Test
	public void openingAProgramDuringARunHaltsItAndReturnsToEditing() {
		Host host = Host.start();
		// At the default speed with R1 = 12 the run lasts long enough for the open to catch it in
		// progress.
		host.setReg(0, "12");
		host.run();
		host.awaitRunning();

		// Opening a program halts the run, re-enables the register fields and loads the six rows.
		host.open(1); // min(x,y)
		host.awaitEnd();
		assertTrue(host.shown(R.id.button_run));
		assertFalse(host.shown(R.id.button_halt));
		assertTrue(host.register(0).isEnabled());
		assertEquals(6, host.instructions().getChildCount());

		host.speed(0);
		host.run();
		host.awaitEnd();
		// The loaded example then runs normally and leaves 5 in R1.
		assertEquals("5", host.reg(0));
	}

	@Test
	public void consoleShowsTheLoggedStatesAndOpensAgainAfterAReturn() {
		Host host = Host.start();
		host.speed(0);
		host.run();
		host.awaitEnd();

		host.menu(R.id.view_console);
		// The console lists one "|"-separated line per logged state of the run. After a return it
		// opens again with the same last lines.
		String console = Host.text(Host.dialog(), R.id.console_textview);
		assertTrue(console.startsWith("3|0|0|0|0|0\n3|0|0|0|0|0\n3|1|0|0|0|0\n"));
		assertTrue(console.endsWith("3|6|0|3|0|6\n6|6|0|3|0|6\n"));

		host.leaveAndReturn();
		host.menu(R.id.view_console);
		assertTrue(Host.dialog().isShowing());
		assertTrue(Host.text(Host.dialog(), R.id.console_textview).endsWith("3|6|0|3|0|6\n6|6|0|3|0|6\n"));
	}

	@Test
	public void dialogButtonsStayOnScreenWithALongProgram() {
		Host host = Host.start();
		// Loading the 23-instruction program makes both the preview and the save dialog long.
		// Their buttons must still be on screen and roomy.
		host.open(6); // power(x,y): 23 instructions
		host.menu(R.id.open_program);
		shadowOf(Host.alert()).clickOnItem(6);
		Host.idle();
		for (int id : new int[] { R.id.saved_program_ok_button, R.id.saved_program_delete_button,
				R.id.saved_program_cancel_button })
			Host.assertRoomy(Host.dialog().findViewById(id));
		Host.dialog().dismiss();

		host.menu(R.id.save_program);
		for (int id : new int[] { R.id.save_program_interface_ok_button, R.id.save_program_interface_cancel_button })
			Host.assertRoomy(Host.dialog().findViewById(id));
	}
}
