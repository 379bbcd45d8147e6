/*
 * Robolectric tests of the landscape layout, where saved programs appear in an inline ListView
 * next to the console panel. They check the list's select, load, delete and save buttons against
 * both the adapter and the programs file. They also check the title bars that fold the panels, and
 * that each control is large enough to tap. Every test starts through Host.startLandscape.
 */
package com.galsatia.android.urmemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LandscapeTest {
	/**
	 * Builds a fresh row view from the adapter, not the one on screen, and reads its ColorDrawable
	 * background. A selection is therefore judged by how the adapter colours a position, and the
	 * cast fails if that background is not a plain color.
	 */
	static int rowColor(ListView list, int position) {
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	@Test
	public void savedProgramsPanelSelectsLoadsDeletesAndSaves() throws Exception {
		Host host = Host.startLandscape();
		ListView list = host.view(R.id.saved_programs_listview);
		// A fresh start lists 15 saved programs with the console panel shown. The options menu,
		// built directly here, then has no console item and only three items.
		assertEquals(15, list.getAdapter().getCount());
		assertTrue(host.view(R.id.included_console_scroll_view).isShown());
		RoboMenu menu = new RoboMenu(host.emul);
		host.emul.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.view_console));
		assertEquals(3, menu.size());

		// Selecting position 1 gives it the selection colour while other rows, such as 5, keep the
		// plain one. Loading it replaces the editor with its six rows.
		shadowOf(list).performItemClick(1); // min(x,y)
		assertEquals(Color.parseColor("#aaFFCC66"), rowColor(list, 1));
		assertEquals(Color.parseColor("#aaFFFFFF"), rowColor(list, 5));
		host.click(R.id.saved_program_load_button_land);
		assertEquals(6, host.instructions().getChildCount());

		// The cancelled delete keeps all 15 entries. The confirmed delete drops one entry from the
		// adapter, and its name from the programs file.
		host.click(R.id.saved_program_delete_button_land);
		Host.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(15, list.getAdapter().getCount());
		host.click(R.id.saved_program_delete_button_land);
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(14, list.getAdapter().getCount());
		assertFalse(host.programsFile().contains("min(x,y)"));

		// With no name typed, OK on the name prompt only shows a toast.
		host.click(R.id.save_program_button_land);
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("The program needs a name", Host.toast());
		host.click(R.id.save_program_button_land);
		((EditText) ((FrameLayout) Host.alert().findViewById(android.R.id.custom)).getChildAt(0)).setText("lowest");
		Host.press(AlertDialog.BUTTON_POSITIVE);
		Host.press(AlertDialog.BUTTON_POSITIVE);
		// The new program goes to position 0 and is selected. Its empty description becomes the
		// default text, and its entry starts the file.
		assertEquals(15, list.getAdapter().getCount());
		String[] saved = (String[]) list.getAdapter().getItem(0);
		assertEquals("lowest", saved[1]);
		assertEquals("No available description", saved[2]);
		assertEquals(Color.parseColor("#aaFFCC66"), rowColor(list, 0));
		assertTrue(host.programsFile().startsWith("User Program\nlowest\n"));

		// Deleting position 0 fifteen times empties the list, and the save that follows shows an
		// empty list can take a new entry.
		for (int i = 0; i < 15; i++) {
			shadowOf(list).performItemClick(0);
			host.click(R.id.saved_program_delete_button_land);
			Host.press(AlertDialog.BUTTON_POSITIVE);
		}
		host.click(R.id.save_program_button_land);
		((EditText) ((FrameLayout) Host.alert().findViewById(android.R.id.custom)).getChildAt(0)).setText("only");
		Host.press(AlertDialog.BUTTON_POSITIVE);
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void titlesHideAndShowThePanels() {
		Host host = Host.startLandscape();
		View saved = host.view(R.id.emulv2_top_layout_land_saved_programs);
		View console = host.view(R.id.emulv2_top_layout_console_land);

		// A click on the console title hides the saved-programs panel, and a second click brings
		// it back.
		host.click(R.id.emulv2_top_layout_console_land);
		assertEquals(View.GONE, saved.getVisibility());
		host.click(R.id.emulv2_top_layout_console_land);
		assertEquals(View.VISIBLE, saved.getVisibility());

		// Clicks on the top titles cycle through three states: both panels hidden, then only the
		// console, then both shown.
		host.click(R.id.lineallayout_emul_titles_top);
		assertEquals(View.GONE, saved.getVisibility());
		assertEquals(View.GONE, console.getVisibility());
		host.click(R.id.lineallayout_emul_titles_top);
		assertEquals(View.VISIBLE, console.getVisibility());
		assertEquals(View.GONE, saved.getVisibility());
		host.click(R.id.lineallayout_emul_titles_top);
		assertEquals(View.VISIBLE, saved.getVisibility());
		assertEquals(View.VISIBLE, console.getVisibility());
	}

	@Test
	public void controlsFitTheSmallLandscapeScreen() {
		Host host = Host.startLandscape();
		// Each control must be on screen and at least 30 dp in both height and width.
		for (int id : new int[] { R.id.button_add_register, R.id.button_remove_register, R.id.button_reset_registers,
				R.id.button_add_instruction, R.id.button_remove_last_instruction,
				R.id.button_remove_all_instructions, R.id.button_run, R.id.lineallayout_parent_for_registers_title,
				R.id.saved_programs_listview, R.id.saved_program_load_button_land,
				R.id.saved_program_delete_button_land, R.id.save_program_button_land,
				R.id.lineallayout_emul_titles_top, R.id.emulv2_top_layout_console_land })
			Host.assertRoomy(host.view(id));
		Host.assertRoomy(host.view(R.id.instructions_scroll_view));
		// The instructions scroll view must be at least one instruction row tall, so a row can
		// always be seen whole.
		assertTrue(host.view(R.id.instructions_scroll_view).getHeight() >= host.row(0).getHeight());
	}
}
