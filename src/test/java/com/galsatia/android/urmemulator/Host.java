package com.galsatia.android.urmemulator;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Android system's part, which Robolectric leaves to its caller: creates URMService, hands its
 * binder to Emul's bindService, then creates and resumes Emul. The rest reads and works the screen
 * as a user does.
 */
final class Host {
	final URMService service;
	ActivityController<Emul> controller;
	Emul emul;

	private Host(String qualifiers) {
		if (qualifiers != null)
			RuntimeEnvironment.setQualifiers(qualifiers);
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(URMService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, URMService.class),
				service.onBind(new Intent(app, URMService.class)));
		launch();
	}

	static Host start() {
		return new Host(null);
	}

	static Host startLandscape() {
		return new Host("+land");
	}

	/** Opens the app; its buttons appear once the service answers. */
	void launch() {
		controller = Robolectric.buildActivity(Emul.class).setup();
		emul = controller.get();
		idleUntil(() -> shown(R.id.button_run));
	}

	/** Closes the app and opens it again: a later launch. */
	void relaunch() {
		controller.pause().stop().destroy();
		launch();
	}

	/** Leaves the screen (home) and comes back. */
	void leaveAndReturn() {
		leave();
		comeBack();
	}

	void leave() {
		controller.pause().stop();
		idle();
	}

	void comeBack() {
		controller.restart().start().resume();
		idle();
	}

	/** Runs the main looper until the condition holds, while URMService's worker thread goes on. */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not reached in time");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends View> T view(int id) {
		return emul.findViewById(id);
	}

	boolean shown(int id) {
		return view(id).isShown();
	}

	void click(int id) {
		view(id).performClick();
		idle();
	}

	void menu(int id) {
		shadowOf(emul).clickMenuItem(id);
		idle();
	}

	static AlertDialog alert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the latest dialog, such as AlertDialog.BUTTON_POSITIVE. */
	static void press(int which) {
		alert().getButton(which).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	LinearLayout registers() {
		return view(R.id.registers_parent_layout);
	}

	EditText register(int index) {
		return (EditText) ((LinearLayout) registers().getChildAt(index)).getChildAt(1);
	}

	String reg(int index) {
		return register(index).getText().toString();
	}

	void setReg(int index, String value) {
		register(index).setText(value);
	}

	LinearLayout instructions() {
		return view(R.id.instructions_parent_layout);
	}

	LinearLayout row(int index) {
		return (LinearLayout) instructions().getChildAt(index);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Sets the step rate as the speed dialog does. */
	void speed(long millis) {
		emul.getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit().putLong("sleepTime", millis).commit();
		idle();
	}

	void run() {
		click(R.id.button_run);
	}

	/** Waits until the run's worker thread has ended and the screen has taken its last message. */
	void awaitEnd() {
		idleUntil(() -> !service.runnit.isAlive());
		idle();
	}

	void awaitRunning() {
		idleUntil(() -> shown(R.id.button_halt));
	}

	/** The step count the screen shows, or -1. */
	long steps() {
		String s = text(R.id.step_counter_tv);
		return s.startsWith("Steps: ") ? Long.parseLong(s.substring(7)) : -1;
	}

	/** Opens a saved program from the menu's list and presses OK in its preview. */
	void open(int position) {
		menu(R.id.open_program);
		shadowOf(alert()).clickOnItem(position);
		idle();
		dialog().findViewById(R.id.saved_program_ok_button).performClick();
		idle();
	}

	/** How many programs the menu's list shows. */
	int programsListed() {
		menu(R.id.open_program);
		AlertDialog list = alert();
		int count = list.getListView().getAdapter().getCount();
		list.dismiss();
		idle();
		return count;
	}

	/** Asserts that a control lies on the screen with room to be tapped. */
	static void assertRoomy(View view) {
		Rect rect = new Rect();
		String name = view.getId() == View.NO_ID ? "instruction type" : view.getResources().getResourceEntryName(view.getId());
		assertTrue(name, view.getGlobalVisibleRect(rect));
		float density = view.getResources().getDisplayMetrics().density;
		assertTrue(name + rect, rect.height() / density >= 30 && rect.width() / density >= 30);
	}

	/** The programs file as the app wrote it. */
	String programsFile() throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(emul.openFileInput("programs_file")));
		for (String line; (line = in.readLine()) != null;)
			sb.append(line).append('\n');
		in.close();
		return sb.toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Saves the screen's program under a name through the menu's save dialog. */
	void saveAs(String name) {
		menu(R.id.save_program);
		((EditText) dialog().findViewById(R.id.save_program_interface_name)).setText(name);
		dialog().findViewById(R.id.save_program_interface_ok_button).performClick();
		idle();
	}
}
