/*
 * Runs register-machine programs for a bound UI client inside an Android Service. The UI talks to
 * it through a Messenger: IncomingHandler parses START_CALC data into instructionList and
 * registers, then justGo starts a worker thread running URMRunnable. That loop executes one
 * instruction per doStep and sleeps sleepTime ms between steps. It reports to clientMessenger
 * either per step or only with occasional full snapshots, while the handler flips the volatile
 * halt, pause and doStep flags that the loop polls. When the program runs past its last
 * instruction or is halted, the result is sent as CALC_DONE, saved to SharedPreferences and the
 * ongoing notification removed.
 */
package com.galsatia.android.urmemulator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Acts both as the bound Service and as the preference listener registered in onCreate, so
 * sleepTime and the console limit follow setting changes during a run.
 */
public class URMService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

	// Instruction data type. Contains all the information of an instruction of
	// the URM processor
	protected class Instruction {
		/**
		 * One of 'S', 'Z', 'T' or 'J'; createInstructionList only builds these four, and doStep
		 * dispatches on them.
		 */
		public char type;
		/**
		 * Zero-based operands: S and Z use arg1, T copies register arg1 into arg2, and J compares
		 * arg1 with arg2 and jumps to instruction index arg3. Unused operands are 0.
		 */
		public int arg1, arg2, arg3;

		/**
		 * Counts only arg1 and arg2, since arg3 is an instruction index rather than a register;
		 * appendInstruction folds this into the service-wide maximum that sizes the register
		 * array.
		 */
		public int largestRegisterReferred = 0;

		public Instruction(char type, int arg1, int arg2, int arg3) {
			super();
			this.type = type;
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.arg3 = arg3;

			if (arg1 > largestRegisterReferred) {
				largestRegisterReferred = arg1;
			}
			if (arg2 > largestRegisterReferred) {
				largestRegisterReferred = arg2;
			}
		}

		// Formats the instruction data into a string, for debugging
		@Override
		public String toString() {
			// Reuses the service's builder, so it needs onCreate to have run; the returned String
			// is a separate copy of the builder's content.
			instructionText.setLength(0);
			instructionText.append(type);
			instructionText.append(" ");
			instructionText.append(arg1);
			instructionText.append(" ");
			instructionText.append(arg2);
			instructionText.append(" ");
			instructionText.append(arg3);
			return instructionText.toString();
		}

		// Formats the instruction data into a split string for the UI
		public String toStringForSplitForUI() {
			// Shifts each operand by one for display, so J with 0, 1, 4 becomes "J#1#2#5", and S
			// on register 0 becomes "S#1#1#1" because its unused operands are 0.
			instructionSplitText.setLength(0);
			instructionSplitText.append(type);
			instructionSplitText.append("#");
			instructionSplitText.append(arg1 + 1);
			instructionSplitText.append("#");
			instructionSplitText.append(arg2 + 1);
			instructionSplitText.append("#");
			instructionSplitText.append(arg3 + 1);
			return instructionSplitText.toString();
		}
	}

	/**
	 * Builder shared by every Instruction's toString; assigned in onCreate.
	 */
	private StringBuilder instructionText;

	// Messenger that's used by the UI to send requests to the Service.
	private Messenger mMessenger = null;

	// Messenger used to send updates to the UI from Service
	private Messenger clientMessenger = null;

	// Message handler for MessangerService in Service
	private IncomingHandler serviceHandler = null;

	// Incoming handler for the mainloop
	static class IncomingHandler extends Handler {

		/**
		 * The handler writes this service's flags and client fields directly.
		 */
		URMService service = null;

		public IncomingHandler(URMService service) {
			this.service = service;
		}

		/**
		 * Reused for each SERVICE_NOT_CALCULATING reply.
		 */
		Message reply;

		/**
		 * Runs on the thread whose Looper the handler was built with, not the worker thread, so
		 * state it changes for a running program goes through the volatile flags that URMRunnable
		 * polls.
		 */
		@Override
		public void handleMessage(Message msg) {
			// Message codes are shared with the UI through Constants.
			switch (msg.what) {
			case Constants.REGISTER_NEW_CLIENT:

				// The latest registering client replaces any earlier one; all later updates go to
				// it.
				service.clientMessenger = msg.replyTo;

				// During a run the worker thread, not this handler, answers with a full SETUP_UI
				// once it sees this flag.
				if (service.isCalculating) {
					service.clientConnectedDuringCalculation = true;
				} else {
					// Tell the UI to restore its state
					reply = Message.obtain(null, Constants.SERVICE_NOT_CALCULATING);
					try {
						service.clientMessenger.send(reply);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				service.isClientRegistered = true;

				break;
			case Constants.UNREGISTER_CLIENT:

				service.isClientRegistered = false;

				// Stopping goes through post so stopSelf runs after this message is handled;
				// during a run, URMRunnable handles stopping when it ends instead.
				if (!service.isCalculating) {
					service.serviceHandler.post(new Runnable() {

						@Override
						public void run() {
							service.stopSelf();
						}
					});
				}

				break;
			case Constants.START_CALC:
				// Instructions must be parsed before registers, because createRegisters sizes the
				// array from the largestRegisterReferred value that createInstructionList
				// computes.
				String[] programStringArray = msg.getData().getStringArray(
						"instructionsFromUI");
				service.createInstructionList(programStringArray);
				service.createRegisters(msg.getData().getLongArray(
						"registersFromUI"));
				service.halt = false;
				// Each START_CALC starts a new worker thread.
				service.justGo();
				break;
			case Constants.PAUSE:
				// The worker loop notices this after its current step and sleep, then waits in its
				// pause loop.
				service.pause = true;
				break;
			case Constants.UNPAUSE:
				service.pause = false;
				break;
			case Constants.DO_STEP:
				// Consumed by the worker's pause loop, which runs one step per request.
				service.doStep = true;
				break;
			case Constants.HALT:
				// Ends the loop after the current step; while paused, the pause loop also clears
				// pause so both loops can exit.
				service.halt = true;
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * Worker and its thread, replaced on each START_CALC by justGo.
	 */
	public URMRunnable runner = null;
	public Thread runnit = null;
	/**
	 * Written and read by both the handler thread and the worker, hence volatile.
	 */
	private volatile boolean halt = false;
	private volatile boolean pause = false;
	private volatile boolean doStep = false;

	/**
	 * Highest register index referred to by any loaded instruction; reset by createInstructionList
	 * and read by createRegisters.
	 */
	public int largestRegisterReferred;

	// Indicates whether or not is calculating
	private volatile boolean isCalculating = false;

	// Indicates whether or not user interface has connected back to the service
	// during a calculation
	private volatile boolean clientConnectedDuringCalculation = false;

	// SharedPreferences
	private SharedPreferences mySharedPreferences = null;
	/**
	 * Bundle shared by every message the worker sends; keys written for one message, such as
	 * instructionNumber and registerNumber from doStep, stay in it and travel with later ones.
	 */
	public Bundle bun;
	private SharedPreferences.Editor prefsEditor = null;

	/**
	 * Delay in ms between steps, read on each loop pass so preference changes take effect mid-run;
	 * it also selects normal or realtime reporting.
	 */
	private AtomicLong sleepTime;

	/**
	 * Parsed instructions and registers must already be in place, since the thread reads them at
	 * once.
	 */
	private void justGo() {
		runner = new URMRunnable(this);
		runnit = new Thread(runner);
		runnit.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// mMessenger is set in onCreate, which runs before any bind.
		return mMessenger.getBinder();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Keys are matched ignoring case; other preference keys are ignored.
		if (key.compareToIgnoreCase("sleepTime") == 0) {
			sleepTime.set(mySharedPreferences.getLong("sleepTime", 0));
		} else if (key.compareToIgnoreCase("outputConsoleBufferSize") == 0) {
			// Takes effect from the next doStep, where maintainOutputSetSize reads the limit.
			outputConsoleDataMaxSize = mySharedPreferences.getInt(
					"outputConsoleBufferSize", Constants.INITIAL_MAX_DATA_BUFFER_SIZE);
		}
	}

	/**
	 * Register file, sized by createRegisters to hold every register the program names.
	 */
	private long[] registers;

	/**
	 * Number of instructions stored so far, which is also the next free slot in instructionList.
	 */
	private int lastAddedInstructionPointer;
	/**
	 * Zero-based index of the next instruction; a value at or past instructionList.length ends the
	 * run.
	 */
	private int instructionPointer;
	private Instruction currentInstruction;

	private Instruction[] instructionList;

	/**
	 * Steps executed in the current run, counted by doStep.
	 */
	private long stepCounter;
	/**
	 * History of register snapshots, one taken before each step plus the final state; trimmed by
	 * maintainOutputSetSize.
	 */
	private ArrayList<String> outputConsoleData;
	/**
	 * onCreate replaces this from preferences, so this initial value only holds until then.
	 */
	private int outputConsoleDataMaxSize = Constants.INITIAL_MAX_TEXTVIEW_BUFFER_SIZE;
	// Amount of time elapsed since calculation
	private long milliseconds;
	/**
	 * Scratch fields that formattedMillis overwrites on each call.
	 */
	private long seconds;
	private long minutes;
	private long hours;
	/**
	 * Reusable builders for the string methods below, created in onCreate.
	 */
	private StringBuilder registersText;
	private StringBuilder instructionsText;
	private StringBuilder previousCalculationText;
	private StringBuilder consoleSetupText;
	private StringBuilder consoleDoneText;
	private StringBuilder instructionSplitText;
	private StringBuilder elapsedText;
	/**
	 * Loop counter shared by the string-building methods.
	 */
	private int index;

	/**
	 * Notification id used both to post and to cancel the ongoing notification.
	 */
	private int nId = 0;

	private Notification notification = null;

	/**
	 * Executes one loaded program on the worker thread, reporting to clientMessenger and reacting
	 * to the volatile flags.
	 */
	private class URMRunnable implements Runnable {
		private Message message;
		private long startTime;
		private long nowTime;

		/**
		 * sentPause and sentUnpause make SERVICE_PAUSED and SERVICE_UNPAUSED alternate, each sent
		 * once per pause.
		 */
		private boolean sentPause = false;
		private boolean sentUnpause = true;
		/**
		 * True after a realtime step, so the next normal-mode step first resends the full UI
		 * state.
		 */
		private boolean wasInRealtime = false;
		/**
		 * One-shot per pause: the first pass of the pause loop sends a SETUP_UI.
		 */
		private boolean setupUIonPause = false;
		private URMService service = null;
		/**
		 * Set once a SETUP_UI was sent on entering realtime mode, so later realtime steps send
		 * nothing until normal mode clears it.
		 */
		private boolean sentSetupUIWhenEnteredRealtime = false;

		public URMRunnable(URMService urmService) {
			this.service = urmService;

		}

		@Override
		public void run() {

			// Posts the ongoing notification before the run begins; notificationRemove cancels it
			// after CALC_DONE.
			notificationApply();

			startTime = System.currentTimeMillis();

			// Service-wide flags may still hold values from a previous run or from messages that
			// arrived before this thread started, so they are reset here.
			sentPause = false;
			sentUnpause = true;

			isCalculating = true;
			halt = false;
			pause = false;

			stepCounter = 0;
			doStep = false;
			setupUIonPause = false;
			sentSetupUIWhenEnteredRealtime = false;
			// Tell the UI that the program has been loaded
			message = Message.obtain(null, Constants.CALC_STARTED);
			// A fresh bundle per run; every later message in this run reuses it.
			bun = new Bundle();
			bun.putString("registersString", registersToStringForUI());
			bun.putString("instructionsString", instructionsToStringForUI());
			bun.putLong("stepCounter", stepCounter);

			nowTime = System.currentTimeMillis();

			bun.putString("elapsedTime", formattedMillis(nowTime - startTime));
			message.setData(bun);
			try {

				clientMessenger.send(message);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			// One pass per step: execute, report, sleep, then wait while paused.
			while (!halt) {

				// Running off the end, including a jump to an index past the last instruction, is
				// how a program finishes normally.
				if (instructionPointer >= instructionList.length) {

					halt = true;

				} else {

					// Without a registered client nothing is sent and every step runs in realtime
					// mode.
					if (isClientRegistered) {

						// At REALTIME_THRESHOLD ms or more per step, every step is reported in detail
						// (STEP_MODE_NORMAL). Below that, steps run in STEP_MODE_REALTIME, and the UI
						// gets a full setup only when entering that mode or when a client reconnects.
						if (sleepTime.get() >= Constants.REALTIME_THRESHOLD) {
							doStep(Constants.STEP_MODE_NORMAL);
							// Coming back from realtime mode, the UI only holds the snapshot sent
							// on entry, so it gets a full SETUP_UI first.
							if (wasInRealtime) {
								wasInRealtime = false;
								sentSetupUIWhenEnteredRealtime = false;

								message = Message
										.obtain(null, Constants.SETUP_UI);
								bun.putString("registersString",
										registersToStringForUI());
								bun.putString("instructionsString",
										instructionsToStringForUI());
								bun.putLong("stepCounter", stepCounter);
								bun.putString(Constants.OUTPUT_CONSOLE_STRING,
										outputConsoleOnSetupUIToString());

								nowTime = System.currentTimeMillis();

								bun.putString("elapsedTime",
										formattedMillis(nowTime - startTime));
								message.setData(bun);

								try {
									clientMessenger.send(message);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}

							// A client that registered mid-run gets the full state instead of a
							// per-step update.
							if (clientConnectedDuringCalculation) {

								clientConnectedDuringCalculation = false;
								message = Message
										.obtain(null, Constants.SETUP_UI);

								bun.putString("registersString",
										registersToStringForUI());
								bun.putString("instructionsString",
										instructionsToStringForUI());
								bun.putLong("stepCounter", stepCounter);
								bun.putString(Constants.OUTPUT_CONSOLE_STRING,
										outputConsoleOnSetupUIToString());
								nowTime = System.currentTimeMillis();
								bun.putString("elapsedTime",
										formattedMillis(nowTime - startTime));

								message.setData(bun);

								try {
									clientMessenger.send(message);
								} catch (RemoteException e) {
									e.printStackTrace();
								}

							} else {

								// Per-step update carries the counters and registers, plus the
								// instructionNumber, registerNumber and registerValue that doStep
								// left in the bundle.
								message = Message.obtain(null, Constants.ANOTHER_STEP_CALCULATED);

								bun.putLong("stepCounter", stepCounter);
								nowTime = System.currentTimeMillis();
								bun.putString("elapsedTime",
										formattedMillis(nowTime - startTime));
								bun.putString("registersString",
										registersToStringForUI());
								message.setData(bun);

								try {
									clientMessenger.send(message);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}

						} else {

							// Realtime steps add no register details to the bundle and send no
							// per-step message.
							doStep(Constants.STEP_MODE_REALTIME);

							wasInRealtime = true;
							// Sends a full snapshot when realtime mode starts or a client
							// reconnects, then stays silent.
							if (clientConnectedDuringCalculation
									|| !sentSetupUIWhenEnteredRealtime) {
								clientConnectedDuringCalculation = false;
								sentSetupUIWhenEnteredRealtime = true;
								message = Message
										.obtain(null, Constants.SETUP_UI);
								bun.putString("registersString",
										registersToStringForUI());
								bun.putString("instructionsString",
										instructionsToStringForUI());
								bun.putLong("stepCounter", stepCounter);
								bun.putString(Constants.OUTPUT_CONSOLE_STRING,
										outputConsoleOnSetupUIToString());

								nowTime = System.currentTimeMillis();
								bun.putString("elapsedTime",
										formattedMillis(nowTime - startTime));

								message.setData(bun);
								try {
									clientMessenger.send(message);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}

					} else {

						doStep(Constants.STEP_MODE_REALTIME);

					}
				}

				try {

					// A sleepTime of 0 runs steps back to back; the pause flag is only checked
					// after this sleep, so a long sleepTime delays entering the pause by up to
					// that long.
					Thread.sleep(sleepTime.get());

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// When pause is received
				while (pause) {
					// Only send PAUSE once
					if (!sentPause) {

						sentPause = true;
						sentUnpause = false;

						message = Message.obtain(null, Constants.SERVICE_PAUSED);

						try {
							clientMessenger.send(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

					}

					// In case that updating the ui is needed, this is a oneShot
					if (!setupUIonPause) {
						setupUIonPause = true;
						message = Message.obtain(null, Constants.SETUP_UI);
						bun.putString("registersString",
								registersToStringForUI());
						bun.putString("instructionsString",
								instructionsToStringForUI());
						bun.putLong("stepCounter", stepCounter);
						bun.putString(Constants.OUTPUT_CONSOLE_STRING,
								outputConsoleOnSetupUIToString());
						nowTime = System.currentTimeMillis();
						bun.putString("elapsedTime",
								formattedMillis(nowTime - startTime));
						message.setData(bun);
						try {
							clientMessenger.send(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// A client reconnecting during a pause gets the full state, then
					// SERVICE_PAUSED again so it learns the run is paused.
					if (clientConnectedDuringCalculation) {
						clientConnectedDuringCalculation = false;
						message = Message.obtain(null, Constants.SETUP_UI);
						bun.putString("registersString",
								registersToStringForUI());
						bun.putString("instructionsString",
								instructionsToStringForUI());
						bun.putLong("stepCounter", stepCounter);
						bun.putString(Constants.OUTPUT_CONSOLE_STRING,
								outputConsoleOnSetupUIToString());
						nowTime = System.currentTimeMillis();
						bun.putString("elapsedTime",
								formattedMillis(nowTime - startTime));
						message.setData(bun);
						try {
							clientMessenger.send(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						// Send PAUSE again
						sentPause = true;
						sentUnpause = false;

						message = Message.obtain(null, Constants.SERVICE_PAUSED);

						try {
							clientMessenger.send(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					// A step past the last instruction ends the program, as running past it does
					if (doStep && instructionPointer >= instructionList.length) {
						// Setting halt here makes the check below clear pause, so both loops exit.
						doStep = false;
						halt = true;
					}

					// Do a step
					if (doStep) {

						doStep = false;
						// Requested steps always use normal mode, whatever sleepTime is, so the
						// bundle carries the changed register.
						doStep(Constants.STEP_MODE_NORMAL);

						message = Message.obtain(null, Constants.ANOTHER_STEP_CALCULATED);
						bun.putLong("stepCounter", stepCounter);
						nowTime = System.currentTimeMillis();
						bun.putString("elapsedTime",
								formattedMillis(nowTime - startTime));
						bun.putString("registersString",
								registersToStringForUI());
						message.setData(bun);

						try {
							clientMessenger.send(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

					}

					// A stop request also ends the pause
					if (halt) {
						pause = false;
					}
					try {
						// Polls the flags every 100 ms while paused.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Re-arms the one-shot so the next pause sends a fresh SETUP_UI.
				setupUIonPause = false;

				// SERVICE_UNPAUSED is sent only if SERVICE_PAUSED was actually sent.
				if (sentPause && !sentUnpause) {
					sentPause = false;
					sentUnpause = true;

					message = Message.obtain(null, Constants.SERVICE_UNPAUSED);
					try {
						clientMessenger.send(message);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

			// Reached once halt is set: by the end of the program, a HALT request, or an S that
			// overflowed.
			nowTime = System.currentTimeMillis();

			halt = false;

			message = Message.obtain(null, Constants.CALC_DONE);

			auxRegistersString = registersToStringForUI();
			auxInstructionsString = instructionsToStringForUI();
			// The final register state is logged after the last step, so the finished console ends
			// with the result.
			outputConsoleData.add(registersToStringForUI());
			auxOutputConsoleString = outputConsoleOnDoneToString();
			auxElapsedTimeString = formattedMillis(nowTime - startTime);

			bun.putString("registersString", auxRegistersString);
			bun.putString("instructionsString", auxInstructionsString);
			bun.putLong("stepCounter", stepCounter);
			bun.putString(Constants.OUTPUT_CONSOLE_STRING,
					auxOutputConsoleString);

			bun.putString("elapsedTime", auxElapsedTimeString);

			// Save the finished calculation to the preferences
			previousCalculationText.setLength(0);
			previousCalculationText.append(auxRegistersString);
			previousCalculationText.append("&");
			previousCalculationText.append(auxInstructionsString);
			previousCalculationText.append("&");
			previousCalculationText.append(auxOutputConsoleString);
			previousCalculationText.append("&");
			previousCalculationText.append(auxElapsedTimeString);
			previousCalculationText.append("&");
			previousCalculationText.append(String.valueOf(stepCounter));
			// Store it
			prefsEditor = mySharedPreferences.edit().putString("previousCalculation", previousCalculationText.toString());
			// commit writes synchronously, blocking only this worker thread.
			prefsEditor.commit();

			message.setData(bun);
			try {

				clientMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			notificationRemove();

			// With no client left, the service ends itself here, both directly and through the
			// handler.
			if (!isClientRegistered) {

				service.stopSelf();
			}

			if (!service.isClientRegistered) {
				serviceHandler.post(new Runnable() {

					@Override
					public void run() {
						stopSelf();
					}
				});
			}

			// Cleared only after CALC_DONE is sent and stopping is handled.
			isCalculating = false;

		}
	}

	private volatile boolean isClientRegistered = false;

	/**
	 * Final-result strings, kept so the same values go into CALC_DONE and the saved calculation.
	 */
	private String auxRegistersString = " ";
	private String auxInstructionsString = " ";
	private String auxOutputConsoleString = " ";
	private String auxElapsedTimeString = " ";

	@Override
	public void onCreate() {

		// The listener registered next keeps sleepTime and the console limit current while the
		// service lives.
		mySharedPreferences = getSharedPreferences(Constants.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		mySharedPreferences
				.registerOnSharedPreferenceChangeListener(URMService.this);

		// The handler binds to the Looper of the thread running onCreate, so client messages are
		// handled there, apart from the worker thread.
		serviceHandler = new IncomingHandler(this);

		mMessenger = new Messenger(serviceHandler);

		// A missing sleepTime defaults to 0, meaning no delay between steps.
		sleepTime = new AtomicLong(mySharedPreferences.getLong("sleepTime", 0));

		outputConsoleDataMaxSize = mySharedPreferences.getInt(
				"outputConsoleBufferSize", Constants.INITIAL_MAX_DATA_BUFFER_SIZE);

		// Builders must exist before any string method or Instruction.toString runs.
		instructionText = new StringBuilder();
		instructionSplitText = new StringBuilder();
		registersText = new StringBuilder();
		instructionsText = new StringBuilder();
		previousCalculationText = new StringBuilder();
		consoleSetupText = new StringBuilder();
		consoleDoneText = new StringBuilder();
		elapsedText = new StringBuilder();
	}

	private void createRegisters(long[] registersIn) {

		// Size is the larger of the UI's register count and largestRegisterReferred + 1: 3 values
		// from the UI and a program naming register 5 give 6 registers, the first three copied and
		// the rest 0. This keeps every index used in doStep in range and guarantees at least one
		// register.
		int registersLargestSize = largestRegisterReferred + 1 < registersIn.length ? registersIn.length
				: (largestRegisterReferred + 1);
		registers = new long[registersLargestSize];
		System.arraycopy(registersIn, 0, registers, 0, registersIn.length);

	}

	private void createInstructionList(String[] instructions) {

		// Resets all per-run state. The string format is type and arguments separated by '#', with
		// zero-based indices. Unrecognised types are skipped, and the array is then trimmed to the
		// instructions kept.
		instructionList = new Instruction[instructions.length];
		instructionPointer = 0;
		largestRegisterReferred = 0;
		lastAddedInstructionPointer = 0;
		outputConsoleData = new ArrayList<String>();
		halt = false;
		pause = false;
		String[] instructionStringArray = null;

		for (int i = 0; i < instructions.length; i++) {
			// '#' is escaped for the regex; "J#0#1#4" splits into J, 0, 1, 4 and becomes J with
			// arg3 = 4. Missing fields or non-numeric parts throw, which aborts the parse.
			instructionStringArray = instructions[i].split("\\#");
			if (instructionStringArray[0].compareToIgnoreCase("S") == 0) {
				appendInstruction('S', Integer.parseInt(instructionStringArray[1]), 0, 0);
			} else if (instructionStringArray[0].compareToIgnoreCase("Z") == 0) {
				appendInstruction('Z', Integer.parseInt(instructionStringArray[1]), 0, 0);
			} else if (instructionStringArray[0].compareToIgnoreCase("J") == 0) {
				appendInstruction(
						'J',
						Integer.parseInt(instructionStringArray[1]),
						Integer.parseInt(instructionStringArray[2]),
						Integer.parseInt(instructionStringArray[3]));
			} else if (instructionStringArray[0].compareToIgnoreCase("T") == 0) {
				appendInstruction('T', Integer.parseInt(instructionStringArray[1]),
						Integer.parseInt(instructionStringArray[2]),
						0);
			}
		}
		// Example: 5 input strings of which 1 is unrecognised leave a length-4 array, since
		// lastAddedInstructionPointer counts only kept instructions.
		instructionList = Arrays.copyOf(instructionList, lastAddedInstructionPointer);

	}

	// Appends a new instruction to the Instruction Set
	public void appendInstruction(char type, int arg1, int arg2, int arg3) {
		// Needs instructionList allocated with room, as createInstructionList does; the service
		// maximum only grows here and is reset by createInstructionList.
		Instruction newInstruction = new Instruction(type, arg1, arg2, arg3);
		if (newInstruction.largestRegisterReferred > largestRegisterReferred) {
			largestRegisterReferred = newInstruction.largestRegisterReferred;
		}
		instructionList[lastAddedInstructionPointer] = newInstruction;
		lastAddedInstructionPointer++;
	}

	/**
	 * STEP_MODE_NORMAL also records the changed register in the bundle for the UI.
	 * STEP_MODE_REALTIME only executes the instruction. The register state is logged before the
	 * instruction runs.
	 */
	private void doStep(final int mode) {

		// Logged before executing, so the console's latest entry shows the state the current
		// instruction saw.
		outputConsoleData.add(registersToStringForUI());
		maintainOutputSetSize();

		// Index of the instruction about to run, taken before the pointer moves.
		bun.putInt("instructionNumber",instructionPointer);
		currentInstruction = instructionList[instructionPointer];

		if (currentInstruction.type == 'Z') {
			registers[currentInstruction.arg1] = 0;
			if (mode == Constants.STEP_MODE_NORMAL) {
				bun.putInt("registerNumber",currentInstruction.arg1);
				bun.putLong("registerValue",registers[currentInstruction.arg1]);
			}
			instructionPointer++;
		} else if (currentInstruction.type == 'S') {
			registers[currentInstruction.arg1]++;
			if (mode == Constants.STEP_MODE_NORMAL) {
				bun.putInt("registerNumber",currentInstruction.arg1);
				bun.putLong("registerValue",registers[currentInstruction.arg1]);
			}
			instructionPointer++;
			// A long at Long.MAX_VALUE wraps to Long.MIN_VALUE on increment, so a negative value
			// means overflow and the run halts after this step.
			if (registers[currentInstruction.arg1] < 0) {
				halt = true;
			}
		} else if (currentInstruction.type == 'T') {
			// T copies from arg1 into arg2, so arg2 is the register reported as changed.
			registers[currentInstruction.arg2] = registers[currentInstruction.arg1];
			if (mode == Constants.STEP_MODE_NORMAL) {
				bun.putInt("registerNumber",currentInstruction.arg2);
				bun.putLong("registerValue",registers[currentInstruction.arg2]);
			}
			instructionPointer++;
		} else if (currentInstruction.type == 'J') {
			if (mode == Constants.STEP_MODE_NORMAL) {
				// -1 tells the UI that no register changed.
				bun.putInt("registerNumber",-1);
			}
			// Example: J 0 1 4 with registers 0 and 1 equal moves to index 4; a target at or past
			// the program's length ends the run at the next loop check.
			if (registers[currentInstruction.arg1] == registers[currentInstruction.arg2]) {
				instructionPointer = currentInstruction.arg3;
			} else {
				instructionPointer++;
			}
		}

		// Counted for every instruction, jumps included.
		stepCounter++;
	}

	public String registersToStringForUI() {
		registersText.setLength(0);
		// Joins with '|': [0, 3, 5] gives "0|3|5". The last element is appended outside the loop
		// to avoid a trailing separator, which relies on createRegisters making at least one
		// register.
		for (index = 0; index < (registers.length - 1); index++) {
			registersText.append(registers[index]);
			registersText.append("|");
		}
		registersText.append(registers[registers.length - 1]);
		return registersText.toString();
	}

	public String instructionsToStringForUI() {
		instructionsText.setLength(0);
		// Same '|' join over each instruction's one-based '#' form, e.g. "S#1#1#1|J#1#2#1".
		for (index = 0; index < (instructionList.length - 1); index++) {
			instructionsText.append(instructionList[index].toStringForSplitForUI());
			instructionsText.append("|");
		}
		instructionsText
				.append(instructionList[instructionList.length - 1].toStringForSplitForUI());
		return instructionsText.toString();
	}

	private String outputConsoleOnSetupUIToString() {
		consoleSetupText.setLength(0);
		// Sends only the newest INITIAL_MAX_TEXTVIEW_BUFFER_SIZE entries for a UI rebuild: if that
		// limit were 100 with 250 entries, indices 150 to 249 would be joined, one per line.
		if (outputConsoleData.size() < Constants.INITIAL_MAX_TEXTVIEW_BUFFER_SIZE) {
			for (index = 0; index < outputConsoleData.size(); index++) {
				consoleSetupText.append(outputConsoleData.get(index));
				consoleSetupText.append("\n");
			}
		} else {
			for (index = outputConsoleData.size() - Constants.INITIAL_MAX_TEXTVIEW_BUFFER_SIZE; index < outputConsoleData
					.size(); index++) {
				consoleSetupText.append(outputConsoleData.get(index));
				consoleSetupText.append("\n");
			}
		}
		return consoleSetupText.toString();
	}

	private String outputConsoleOnDoneToString() {
		consoleDoneText.setLength(0);
		// Unlike the setup form, joins every stored entry, one per line, each followed by a
		// newline.
		for (index = 0; index < outputConsoleData.size(); index++) {
			consoleDoneText.append(outputConsoleData.get(index));
			consoleDoneText.append("\n");
		}
		return consoleDoneText.toString();
	}

	private void maintainOutputSetSize() {
		// Removes at most the single oldest entry; since doStep adds one entry before each call,
		// the list settles at the limit while the limit stays the same.
		if (outputConsoleData.size() > outputConsoleDataMaxSize) {
			if (!outputConsoleData.isEmpty()) {
				outputConsoleData.remove(0);
			}
		}
	}

	/*
	 * Returns a string with the milliseconds passed as argument formatted into
	 * readable time quantity values (hours, minutes, seconds, milliseconds)
	 */
	private String formattedMillis(long millis) {
		elapsedText.setLength(0);
		// Example: 3,723,045 ms gives "1h 2m 3s 45ms " with a trailing space. Zero parts are left
		// out, so 0 ms yields an empty string, and hours wrap at 24.
		hours = (millis / (1000 * 60 * 60)) % 24;
		minutes = (millis / (1000 * 60)) % 60;
		seconds = (millis / (1000)) % 60;
		milliseconds = (millis) % 1000;

		if (hours != 0) {
			elapsedText.append(hours);
			elapsedText.append("h ");
		}
		if (minutes != 0) {
			elapsedText.append(minutes);
			elapsedText.append("m ");
		}
		if (seconds != 0) {
			elapsedText.append(seconds);
			elapsedText.append("s ");
		}
		if (milliseconds != 0) {
			elapsedText.append(milliseconds);
			elapsedText.append("ms ");
		}
		return elapsedText.toString();
	}

	private void notificationRemove() {

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Same id as notificationApply, so this cancels the ongoing run notification.
		nm.cancel(nId);

	}

	private void notificationApply() {
		// Title and text come from resources; tapping opens Emul through the stack built below.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icone_azul)
				.setContentTitle(
						getResources().getString(R.string.notification_title))
				.setContentText(getResources().getString(R.string.working));
		// Creates an Intent for the Activity
		Intent resultIntent = new Intent(this, Emul.class);

		// The stack builder object will contain an artificial back stack for
		// the started Activity.
		resultIntent.setAction("android.intent.action.MAIN");
		// Gives the intent the same action and category as a launcher start.
		resultIntent.addCategory("android.intent.category.LAUNCHER");
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(Emul.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_UPDATE_CURRENT updates an existing pending intent with request code 0 instead of
		// creating another.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notification = mBuilder.build();
		// Assigning replaces any flags the builder set, leaving only FLAG_ONGOING_EVENT, which
		// keeps the user from dismissing it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(nId, notification);
	}

}
