/*
 * Edits, runs and shows programs for an unlimited register machine: registers and instructions are
 * rows of views, saved programs sit in a ProgramAdapter backed by a private file, and a console
 * shows output. On pause the screen is written to SharedPreferences and the service connection is
 * dropped; on resume the screen is rebuilt, URMService is started and bound, and the activity
 * registers its Messenger. Runs, halts, pauses and single steps go to the service as Messenger
 * messages, and its replies arrive on IncomingHandler, which rebuilds rows, moves highlights,
 * updates counters and switches between the edit and run button sets. Programs are stored as text
 * with "|" between registers or instructions and "#" between an instruction's fields. The last
 * finished run arrives through the "previousCalculation" preference and is kept as the first list
 * entry.
 */
package com.galsatia.android.urmemulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The activity is itself the ServiceConnection passed to bindService and unbindService, and the
 * preference listener registered in onCreate, so both sets of callbacks arrive here on the main
 * thread.
 */
public class Emul extends Activity implements ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener {

	
	//MESSENGER CONNECTION VARIABLES
	private boolean mIsBound;


	//VISUAL OBJECTS
	//Worker and inflater
	private LayoutInflater inflater = null; //used for LinearLayouts

	//App icons (buttons)
	//Top icons (5)
	private Button reset_registers = null;
	private Button remove_register = null;
	private Button add_instruction = null;
	private Button remove_last_instruction = null;
	private Button reset_instructions = null;
	//Middle icons
	private Button add_register = null;
	private Button run = null;
	private Button halt = null;
	private Button pause = null;
	private Button step = null;
	//Page layout objects
	private LinearLayout registersLayout = null;
	private LinearLayout instructionsLayout = null;
	private LinearLayout linearLayoutUnderRegistersTitle = null;
	private LinearLayout linearlayoutParentForregistersTitle = null;
	private LinearLayout stepCounterParentLayout = null;
	//Step counter, elapsed time (layout objects)
	private TextView stepCounterTV = null;
	private TextView elapsedTimeTV = null;
	//Main scroll view objects
	private HorizontalScrollView registersScrollView = null;
	private ScrollView instructionsScrollView = null;
	private ScrollView consoleScrollView = null;
	//Console text view
	private TextView outputConsoleTV = null;
	//Dialog layouts
	private ListView listView = null;
	//App Activity dialogs
	private Dialog saveProgramToMemoryDialog = null;
	private Dialog runSavedProgramChooserDialog = null;
	private Dialog chosenSavedProgramOverlookDialog = null;
	private Dialog deleteProgramConfirmationDialog = null;
	private Dialog registerResetConfirmationDialog = null;
	private Dialog instructionResetConfirmationDialog = null;
	private Dialog speedChooserDialog = null;
	private Dialog runConsoleDialog = null;
	private Dialog instructionTypeSelectorDialog = null;
	/**
	 * Wraps savedPrograms; every add, insert, remove and lookup of saved programs goes through
	 * this adapter, and the optional list view and the chooser dialog both display it.
	 */
	private ProgramAdapter programAdapter = null;
	//Misc objects
	private ProgressDialog realtimeProgressDialog = null;
	
	//ASYNCRONOUS PROCESSING VARIABLES
	//The main UI handler
	private Handler myHandler = null;
	//The handler runnables
	private Runnable runnableForConsoleScroll = null;
	/**
	 * Reused for every register highlight: its number field is overwritten before each post, so
	 * only the newest index is scrolled to when the posted run executes.
	 */
	private RunnableForRegisters runnableForRegistersScroll = null;
	private RunnableForInstruction runnableForInstructionsScroll = null;
	

	//GLOBAL VARIABLES
	private int highlightedRegister = -1; //I use this values to hold the state of the current line being performed on the URM
	/**
	 * Index of the highlighted instruction row, -1 for none; highlightInstruction clears this row
	 * before marking a new one, so it must name an existing child of instructionsLayout whenever
	 * it is not -1.
	 */
	private int highlightedInstruction = -1; //I use this values to hold the state of the current line being performed on the URM
	/**
	 * Starts true; hideAllButtons, setRunButtons and setStopButtons each set it to false, and
	 * ANOTHER_STEP_CALCULATED calls setRunButtons only while it is true.
	 */
	private boolean areButtonsShown = true;  //keep track of the current state of the instructions/registers/buttons
	/**
	 * Set false by CALC_STARTED and ANOTHER_STEP_CALCULATED, true by CALC_DONE; the preview dialog
	 * reads it to decide between loading a program at once and halting first, and instruction rows
	 * only show the focus background while it is true.
	 */
	private boolean isURMHalted = true; //I use this values to hold the state of the current program (is it stopped or not?)
	/**
	 * Set by SERVICE_PAUSED, cleared by SERVICE_UNPAUSED and CALC_DONE; showProgressBar will not
	 * open the realtime dialog while it is true.
	 */
	private boolean isURMPaused = false; //I use this values to hold the state of the current program (is it paused or not?)
	/**
	 * Holds a program the user chose while a run was active; CALC_DONE loads it instead of the
	 * service's final screen and then sets it back to null.
	 */
	private String[] loadProgram = null; //this is used when we want to set the screen with a certain program after the HALT signal
	/**
	 * Stores the on-screen registers, instructions, console, step and time labels between pauses,
	 * the run settings such as sleepTime, the first-run marker and previousCalculation, whose
	 * change calls onSharedPreferenceChanged.
	 */
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;
	//These are the main data Structures of the Activity
	private ArrayList<String[]> savedPrograms = null;
	
	//OUTPUT CONSOLE VARIABLES
	private ArrayList<String> outputTextViewConsoleData = null;
	/**
	 * Step and time builders are emptied with setLength(0) and refilled on every reply, then
	 * copied to the labels with toString.
	 */
	private StringBuilder sbForSteps = null; //the StringBuilder used for updating the stepCounterTV
	private StringBuilder sbForElapsedTime = null; //the StringBuilder used for updating the elapsedTimeTV
	/**
	 * Rebuilt from outputTextViewConsoleData on each appendToConsole call; the 40 is only its
	 * starting capacity.
	 */
	private StringBuilder ocSB = null;
	/**
	 * A field rather than a local, so any other method reading it sees whatever value the last
	 * console rebuild left.
	 */
	private int i; //used by the console rebuilding loop
	
	//URMService commands
	private Bundle bun = null;
	/**
	 * Each command method fetches a fresh Message with Message.obtain and stores it here just
	 * before sending.
	 */
	private Message message = null;
	/**
	 * Assigned in onServiceConnected and set to null in onServiceDisconnected; doUnbindService
	 * checks it before sending UNREGISTER_CLIENT.
	 */
	private Messenger mService = null;
	/**
	 * Wraps the IncomingHandler made in onCreate and is sent as replyTo on register and
	 * unregister, so service replies reach that handler; runURM later assigning a new myHandler
	 * does not change which handler this Messenger wraps.
	 */
	private Messenger mMessenger = null;
	/**
	 * Used by startService in onResume; doBindService builds its own Intent for the same class.
	 */
	private Intent serviceIntent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the activity is not the task root and was launched from the launcher with
		// ACTION_MAIN, it finishes and returns before any view or preference setup, so a second
		// copy is not stacked on an existing task.
		super.onCreate(savedInstanceState);

		
		// Fix problems related to multiple activities in the task stack.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				Log.w("destro", "Main Activity is not the root.  Finishing Main Activity instead of launching.");
				finish();
				return;
			}
		}
		
		//initializing service intent				
		serviceIntent = new Intent(this, URMService.class);
		
		//initializing data structures
		savedPrograms = new ArrayList<String[]>();
		
		//sets the shared preferences
		prefs = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
		// Registered once here; changes to any key call onSharedPreferenceChanged, which only acts
		// on "previousCalculation".
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		//sets the main screen layout
		setContentView(R.layout.emulv2);
		
		//initializing the Runnables
		runnableForConsoleScroll = new Runnable()  {
			// Scrolling to the text height lands at the bottom of the console; the runnable is
			// posted after each text change so it runs once the new text has been laid out.
			public void run() {
				consoleScrollView.scrollTo(0, outputConsoleTV.getHeight());
			}
		};
		// Register and instruction scrolls use reusable Runnable objects with a number field
		// instead of new anonymous objects per step, since each step of a run posts one of them.
		runnableForRegistersScroll = new RunnableForRegisters();
		runnableForInstructionsScroll = new RunnableForInstruction();

		//initialize the StringBuilders
		sbForSteps = new StringBuilder();
		sbForElapsedTime = new StringBuilder();

		//initialize the output data structure
		outputTextViewConsoleData = new ArrayList<String>();
		// Console lines are kept in the list and joined into the text view by appendToConsole.
		ocSB = new StringBuilder(40);
		
		
		// FLAG_KEEP_SCREEN_ON applies while this window is visible, so long runs are not
		// interrupted by the screen timing out.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //force the screen to stay on
		
		//MAIN SCREEN OBJECTS
		//***********************************************************************************************************************************************************************
		//initialize registers objects
		registersLayout = (LinearLayout) findViewById(R.id.registers_parent_layout);
		// Every register added or removed, including each row added by setRegisters when
		// rebuilding the screen, triggers a scroll to the right end.
		registersLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			
			public void onChildViewRemoved(View parent, View child) {
				autoScrollRegistersScrollView();
			}
			
			public void onChildViewAdded(View parent, View child) {
				autoScrollRegistersScrollView();
			}
		});
		// The inflater is needed by addRegister, addInstruction, the argument setups and the
		// console and preview layouts.
		inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		registersScrollView = (HorizontalScrollView) findViewById(R.id.registers_scroll_view);
		//register buttons
		reset_registers = (Button) findViewById(R.id.button_reset_registers);
		reset_registers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				registerResetConfirmation();
			}
		});
		remove_register = (Button) findViewById(R.id.button_remove_register);
		remove_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeLastRegister();
			}
		});

		
		//initialize instructions objects
		instructionsLayout = (LinearLayout) findViewById(R.id.instructions_parent_layout);
		instructionsLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			
			public void onChildViewRemoved(View parent, View child) {
				autoScrollInstructionsScrollView();
				
			}
			
			public void onChildViewAdded(View parent, View child) {
				autoScrollInstructionsScrollView();
			}
		});
		instructionsScrollView = (ScrollView) findViewById(R.id.instructions_scroll_view);
		//instruction buttons
		add_instruction = (Button) findViewById(R.id.button_add_instruction);
		add_instruction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads Constants.SELECT_TYPE_STRING at click time, after onResume has loaded it
				// from resources, and creates an untyped row.
				addInstruction(Constants.SELECT_TYPE_STRING);	
			}
		});
		remove_last_instruction = (Button) findViewById(R.id.button_remove_last_instruction);
		remove_last_instruction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeLastInstruction();
			}
		});
		reset_instructions = (Button) findViewById(R.id.button_remove_all_instructions);
		reset_instructions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				instructionsResetConfirmation();
			}
		});

		
		//initialize the main central app buttons
		add_register = (Button) findViewById(R.id.button_add_register);
		add_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "e" is the empty marker: addRegister leaves the field blank with only the "0"
				// hint.
				addRegister("e");
			}
		});
		run = (Button) findViewById(R.id.button_run);
		run.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runURM();
			}
		});
		halt = (Button) findViewById(R.id.button_halt);
		// Halt, pause and step stay hidden while editing; setRunButtons shows halt and pause, and
		// step only while paused.
		halt.setVisibility(View.GONE);
		halt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				haltURM();
			}
		});
		pause = (Button) findViewById(R.id.button_pause);
		pause.setVisibility(View.GONE);
		pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pauseToggleURM();
			}
		});
		step = (Button) findViewById(R.id.button_step);
		step.setVisibility(View.GONE);
		step.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doStep();
			}
		});

		//initialize the ability to pause the layout under the register title...
		tv_register_show_hide_toggle_text = (TextView) findViewById(R.id.textView_registers_hide_show_toggle);
		// The step counter block is toggled together with the registers block by the title click
		// below.
		stepCounterParentLayout = (LinearLayout) findViewById(R.id.step_counter_parent);
		linearLayoutUnderRegistersTitle = (LinearLayout) findViewById(R.id.linear_layout_under_registers_title);
		linearlayoutParentForregistersTitle = (LinearLayout) findViewById(R.id.lineallayout_parent_for_registers_title);
		//if the user clicks the registers Title, show or hide all the contents from the linearLayoutUnderRegistersTitle LinearLayout and the tv...
		if (linearlayoutParentForregistersTitle != null && linearLayoutUnderRegistersTitle != null && tv_register_show_hide_toggle_text != null) {
			linearlayoutParentForregistersTitle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Each click flips both blocks between GONE and VISIBLE and sets the
						// toggle text to the label for the next action.
						if(linearLayoutUnderRegistersTitle.getVisibility()==View.GONE) {
							linearLayoutUnderRegistersTitle.setVisibility(View.VISIBLE);
							stepCounterParentLayout.setVisibility(View.VISIBLE);
							tv_register_show_hide_toggle_text.setText(Constants.HIDE_LAYOUT_BUTTON_NAME);
						}
						else {
							linearLayoutUnderRegistersTitle.setVisibility(View.GONE);
							stepCounterParentLayout.setVisibility(View.GONE);
							tv_register_show_hide_toggle_text.setText(Constants.SHOW_LAYOUT_BUTTON_NAME);
						}
					}
				});
		}
		//initialize the step count and elapsed time text views
		stepCounterTV = (TextView) findViewById(R.id.step_counter_tv);
		// The counters stay hidden until a restore finds stored values or a run reply sets them.
		stepCounterTV.setVisibility(View.GONE);
		elapsedTimeTV = (TextView) findViewById(R.id.elapsed_time_tv);
		elapsedTimeTV.setVisibility(View.GONE);

		
		//SAVED PROGRAMS INITIALIZATION 
		//***************************************************************************************************************************
		programAdapter = new ProgramAdapter(this, R.layout.row_for_saved_programs_listview, savedPrograms);
		
		//saved programs listview and buttons
		listView = (ListView) findViewById(R.id.saved_programs_listview);
		// The list view and the load, delete and save buttons exist only in layouts that define
		// those ids, so each is null-checked before use.
		if (listView != null) {
			listView.setAdapter(programAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped entry is kept as the adapter's selected program, which the load
					// and delete buttons then act on.
					programAdapter.setSelectedProgram(programAdapter.getItem(position));
				}
			});
		}
		// Loads the selected program straight into the screen, without the preview dialog and
		// without halting a running program.
		load = (Button)findViewById(R.id.saved_program_load_button_land);
		if (load != null) {
			load.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setScreenFromSavedPrograms(programAdapter.getSelectedProgram());
				}
			});
		}
		delete = (Button)findViewById(R.id.saved_program_delete_button_land);
		if (delete != null) {
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Passing null means there is no preview dialog to close after the deletion.
					deleteProgramConfirmation(programAdapter.getSelectedProgram(), null);
				}
			});
		}
		saveCurrent = (Button)findViewById(R.id.save_program_button_land);
		if (saveCurrent != null) {
			saveCurrent.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveProgramNameDialog();
				}
			});
		}
		
		//console setup
		consoleScrollView = (ScrollView) findViewById(R.id.included_console_scroll_view);
		// If the layout has no embedded console, a detached one is inflated so
		// runConsoleViewerDialog can show it in a dialog.
		if (consoleScrollView == null) {
			consoleScrollView = (ScrollView) inflater.inflate(R.layout.console, null);
		}
		// outputConsoleTV is looked up inside consoleScrollView, so it is the same view whether
		// the console is embedded or detached.
		outputConsoleTV = (TextView) consoleScrollView.findViewById(R.id.console_textview);
		
		//Hide of unhide the entire savedProgramsLayoutForToggleVisibility layout by tapping on the LinearLayout with the console_top_bar_land
		savedProgramsLayoutForToggleVisibility = (RelativeLayout)findViewById(R.id.emulv2_top_layout_land_saved_programs);
		emulTopLayoutForToggleVisibility = (LinearLayout)findViewById(R.id.lineallayout_emul_titles_top);
		consoleTopLayoutForToggleVisibility = (LinearLayout)findViewById(R.id.emulv2_top_layout_console_land);

		// These three layouts only exist together in one layout variant; the toggles are wired
		// only when all three are found.
		if (savedProgramsLayoutForToggleVisibility != null && emulTopLayoutForToggleVisibility != null && consoleTopLayoutForToggleVisibility != null) {
			consoleTopLayoutForToggleVisibility.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(savedProgramsLayoutForToggleVisibility.getVisibility()==View.VISIBLE) {
							savedProgramsLayoutForToggleVisibility.setVisibility(View.GONE);
						}
						else {
							savedProgramsLayoutForToggleVisibility.setVisibility(View.VISIBLE);
						}
					}
				});
			// The title bar cycles the two panels: both shown hides both; both hidden shows the
			// console bar; only the console shown adds the saved programs; any other mix shows all
			// three.
			emulTopLayoutForToggleVisibility.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(savedProgramsLayoutForToggleVisibility.getVisibility()==View.VISIBLE && consoleTopLayoutForToggleVisibility.getVisibility()==View.VISIBLE) {
						savedProgramsLayoutForToggleVisibility.setVisibility(View.GONE);
						consoleTopLayoutForToggleVisibility.setVisibility(View.GONE);
					}
					else if (savedProgramsLayoutForToggleVisibility.getVisibility()==View.GONE && consoleTopLayoutForToggleVisibility.getVisibility()==View.GONE) {
						consoleTopLayoutForToggleVisibility.setVisibility(View.VISIBLE);
					}
					else if (savedProgramsLayoutForToggleVisibility.getVisibility()==View.GONE && consoleTopLayoutForToggleVisibility.getVisibility()==View.VISIBLE) {
						savedProgramsLayoutForToggleVisibility.setVisibility(View.VISIBLE);
					}
					else {
						savedProgramsLayoutForToggleVisibility.setVisibility(View.VISIBLE);
						emulTopLayoutForToggleVisibility.setVisibility(View.VISIBLE);
						consoleTopLayoutForToggleVisibility.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		
		//CREATE NEW INTERNAL MESSENGER FOR ACTIVITY AFTER THE REST OF THE GRAPHIC UI IS READY
		myHandler = new IncomingHandler(this);
		// The handler is created only after every view field above is set, since replies touch
		// those views.
		mMessenger = new Messenger(myHandler);
	}
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	  // Inflate the menu; this adds items to the action bar if it is present.
	  getMenuInflater().inflate(R.menu.emul, menu);
	  return true;
	 }
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // Handled items return true; unknown ids fall through to the superclass result.
		 boolean handled = true;
		 
		 switch(item.getItemId()) {
		 		case R.id.save_program:
		 			saveProgramToMemory();
		 			break;
		 		case R.id.open_program:
		 			runSavedProgramChooserDialog();
		 			break;
		 		case R.id.choose_speed:
		 			runSpeedChooserDialog();
		 			break;
		 		case R.id.view_console:
		 			runConsoleViewerDialog();
		 			break;
		 		default:
		 			handled = super.onOptionsItemSelected(item);
		 }
		 
		 return handled;
	}
	
	//LIFECYCLE
	//******************************************************************************************************************************************
	@Override
	protected void onPause() {
		super.onPause();

		// The screen is stored before unbinding and dismissing dialogs, while every view still
		// holds what the user sees; onResume restores from these keys.
		storeOnScreenRegisters();
		storeOnScreenInstructions();
		storeOnScreenConsole();
		storeOnScreenSteps();
		storeOnScreenElapsedTime();

		// Sends UNREGISTER_CLIENT if connected, so service replies stop arriving while the
		// activity is not in the foreground.
		doUnbindService();

		// Closes the progress dialog and every dialog the activity keeps in a field.
		dismissDialogs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constants must be loaded from resources first: the restore methods compare against
		// Constants.NO_DATA and addInstruction against Constants.SELECT_TYPE_STRING.
		setConstantsFromResources();
		restoreOnScreenRegisters();
		restoreOnScreenInstructions();
		restoreOnScreenConsole();
		restoreOnScreenSteps();
		restoreOnScreenElapsedTime();
		
		//ALL PAGE ELEMENTS HAVE BEEN RESTORED AT THIS POINT
		//Hides all the visible buttons and text boxes from the main screen
		hideAllButtons();
		
		// All buttons are hidden just above and stay hidden until a service reply picks the run or
		// stop set. The first resume seeds preferences and default programs and loads one of them,
		// replacing the restored screen; later resumes reload the programs file.
		if (!prefs.contains("isntFirstRun")) {
			prefsEditor = prefs.edit().putBoolean("isntFirstRun", true);
			prefsEditor.commit();
			firstUseSetup();
		}
		else {
			subsequentRunsSetup();
			// The programs file never holds the last run, so it is rebuilt from preferences and
			// put back at the top after each reload.
			setLastTerminatedProgramInSavedPrograms();
		}
		
		//Does a regular start service (does nothing if the service is already running)
		startService(serviceIntent);

		//THIS is used for the regular operation of the app while in it
		doBindService();
	}
	//******************************************************************************************************************************************
	//LIFECYCLE
	
	//UI editing tools
	//**********************************************************************************************************************************************
	public void requestToast(String text, int toastLength) {
		// Uses the application context, so the toast does not depend on this activity's window.
		Toast.makeText(getApplicationContext(), text, toastLength).show();
	}
	
	//**********************************************************************************************************************************************
	//UI editing tools
	
	//MAIN UI ELEMENTS EDITING
	//#################################################################################################################################################
	private void addRegister(String registerValue) {
		//inflate the layout
		final View newRegister = inflater.inflate(R.layout.register_column,(ViewGroup)findViewById(R.layout.register_column));
		// A register row has the name label at child 0 and the value field at child 1;
		// getStringFromRegister, updateMainUI and the button methods all rely on that order. The
		// name uses the count before adding, so with three rows the new one is "R4".
		final TextView textView_register_name = (TextView)((ViewGroup) newRegister).getChildAt(0);
		//set the register name
		textView_register_name.setText("R" + (registersLayout.getChildCount() + 1));
		//set the registers number
		EditText edittext_register_value = (EditText)((ViewGroup) newRegister).getChildAt(1);
		edittext_register_value.setHint("0"); //set the hint
		// Any value other than "e" is written into the field; restoreOnScreenRegisters passes "",
		// which also leaves it blank.
		if (registerValue.compareToIgnoreCase("e")!=0)
			edittext_register_value.setText(registerValue); //used for setting the text manually (like when restoring or setting a program from savedPrograms)

		// Handles the keyboard Next action itself: focus moves to the next register row, and on
		// the last row nothing moves but the action is still reported as handled.
		edittext_register_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// jump to the next register by pressing next
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					// The row index is looked up at event time, so it stays correct after earlier
					// rows are removed.
					int indexOfThisView = registersLayout.indexOfChild(newRegister);
					if (indexOfThisView < registersLayout.getChildCount() - 1)
						registersLayout.getChildAt(indexOfThisView + 1).requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		//a little graphic effect we did when leaving and changing focus
		edittext_register_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			// On focus the row gets the highlight background and the keyboard action becomes Next,
			// or Done on the last row; losing focus clears the background.
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					newRegister.setBackgroundResource(R.drawable.main_back);
					int indexOfThisView = registersLayout.indexOfChild(newRegister);
					if (indexOfThisView < registersLayout.getChildCount() - 1)
						((EditText)((LinearLayout)newRegister).getChildAt(1)).setImeOptions(EditorInfo.IME_ACTION_NEXT);
					else
						((EditText)((LinearLayout)newRegister).getChildAt(1)).setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
				else
					newRegister.setBackgroundResource(0);
			}
		});
		
		//add the newly created view to the registersLayout
		registersLayout.addView(newRegister, registersLayout.getChildCount());
		
		//focus the newly added register
		newRegister.requestFocus();
	}
	
	/**
	 * Leaves one empty register, so the layout is never empty after a reset.
	 */
	private void resetRegisters() {
		registersLayout.removeAllViews(); //removes all the registers
		addRegister("e"); //adds one empty register
	}

	private void autoScrollRegistersScrollView() {
		// Posted so the scroll uses the width after the added or removed column has been laid out;
		// scrolling past the end stops at the last column.
		registersScrollView.post(new Runnable() {
			public void run() {
				registersScrollView.scrollTo(registersLayout.getWidth(), 0);
			}
		});
	}

	private void autoScrollInstructionsScrollView() {
		instructionsScrollView.post(new Runnable() {
			public void run() {
				instructionsScrollView.scrollTo(0, instructionsLayout.getHeight());
			}
		});
	}

	/**
	 * Shows a confirmation; only OK clears the registers, and the dialog is stored so
	 * dismissDialogs can close it on pause.
	 */
	protected void registerResetConfirmation() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(Constants.RESET_REGISTERS_CONFIRMATION_TITLE);
		alert.setMessage(Constants.RESET_REGISTERS_CONFIRMATION_MESSAGE);
		
		alert.setPositiveButton(Constants.OK_STRING, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The counters of the last run are also cleared and hidden, since they no longer
				// match the registers on screen.
				resetRegisters();
				
				//clear and hide the step counter and elapsed time of the last run
				stepCounterTV.setVisibility(View.GONE);
				stepCounterTV.setText(Constants.NO_DATA);
				elapsedTimeTV.setVisibility(View.GONE);
				elapsedTimeTV.setText(Constants.NO_DATA);
				
			}
		});
		
		alert.setNegativeButton(Constants.CANCEL_STRING, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		registerResetConfirmationDialog = alert.show();
	}

	/**
	 * Unlike the register reset, confirming here leaves the step and time labels as they are.
	 */
	protected void instructionsResetConfirmation() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(Constants.RESET_INSTRUCTIONS_CONFIRMATION_TITLE);
		alert.setMessage(Constants.RESET_INSTRUCTIONS_CONFIRMATION_MESSAGE);
		
		alert.setPositiveButton(Constants.OK_STRING, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				resetInstructions();
			}
		});
		
		alert.setNegativeButton(Constants.CANCEL_STRING, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		instructionResetConfirmationDialog = alert.show();
	}
	
	/**
	 * The menu's single-dialog save, with name and description fields and a read-only preview of
	 * the current instructions.
	 */
	private void saveProgramToMemory() {
		saveProgramToMemoryDialog = new Dialog(this);
		
		saveProgramToMemoryDialog.setContentView(R.layout.save_program_interface);
		saveProgramToMemoryDialog.setTitle(Constants.SAVE_PROGRAM_STRING);
		final EditText edittext_name = (EditText) saveProgramToMemoryDialog.findViewById(R.id.save_program_interface_name);
		final EditText edittext_description = (EditText) saveProgramToMemoryDialog.findViewById(R.id.save_program_interface_description);
		final TextView textview_instructions = (TextView)saveProgramToMemoryDialog.findViewById(R.id.save_program_interface_instructions);
		// The preview uses the same "|" and "#" encoding that is stored, turned into readable
		// form.
		textview_instructions.setText(getReadableInstructionList(instructionsToString()));
		
		Button ok_button = (Button) saveProgramToMemoryDialog.findViewById(R.id.save_program_interface_ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			
			String programName;
			String programDescription;
			
			public void onClick(View v) {
				programName = edittext_name.getText().toString();
				programDescription = edittext_description.getText().toString();

				// The token is how newlines are stored inside a record, so a name that already
				// contains it would come back with a newline where the token was; names are
				// checked before emptiness.
				if (programName.contains("[$%NEWLINE%$]")) {
					requestToast("Sorry but \"[$%NEWLINE%$]\" isn't allowed", Toast.LENGTH_SHORT);
				}
				else if (programName.length() == 0) { //no valid name
					requestToast(Constants.PROGRAM_NEEDS_A_NAME_STRING, Toast.LENGTH_SHORT);
				}
				else if (programDescription.contains("[$%NEWLINE%$]")) {
					requestToast("Sorry but \"[$%NEWLINE%$]\" isn't allowed", Toast.LENGTH_SHORT);
				}
				else {
					if (programDescription.length() == 0) { //no valid description
						programDescription = Constants.NO_AVAILABLE_DESCRIPTION_STRING;
					}
					
					// Six fields in the order savedProgramsToString writes them: kind, name,
					// description, registers, instructions, output placeholder. Newlines become
					// the token because records are stored one field per line.
					String[] program = {"User Program", programName.replace("\n", "[$%NEWLINE%$]"), programDescription.replace("\n", "[$%NEWLINE%$]"), registersToString(), instructionsToString(), "no saved output"};
					insertUserProgram(program);
					
					//now write it to memory
					writeProgramsStringToFile(savedProgramsToString());
					
					//notify the adapter dataset changed
					programAdapter.notifyDataSetChanged();
					
					//dismiss saveProgramToMemoryDialog and notify user the program is now finally saved ;-)
					saveProgramToMemoryDialog.dismiss();
					requestToast(programName + " " + Constants.SAVED_STRING, Toast.LENGTH_SHORT);
				}
			}
		});
		
		Button cancel_button = (Button) saveProgramToMemoryDialog.findViewById(R.id.save_program_interface_cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveProgramToMemoryDialog.dismiss();
			}
		});
		
		saveProgramToMemoryDialog.show();
	}

	/**
	 * Two-step save for the list's save button: this dialog takes the name, and a valid name opens
	 * saveProgramDescription.
	 */
	private void saveProgramNameDialog()
	{
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(Constants.SET_THE_NAME_STRING);
	    
	    // Create an EditText programmatically.
	    EditText input = new EditText(this);
	    input.setHint(Constants.REQUIRED_STRING);
	    alert.setView(input);
	    
	    alert.setPositiveButton(Constants.OK_STRING, new DialogInterface.OnClickListener() {
	        String programName;
	    	
	        public void onClick(DialogInterface dialog, int whichButton) {
	            programName = input.getText().toString();
	            //check if we have a valid name
				if (programName.contains("[$%NEWLINE%$]")) {
					requestToast("Sorry but \"[$%NEWLINE%$]\" isn't allowed", Toast.LENGTH_SHORT);
				}
				else if (programName.length() == 0) { //no valid name
					requestToast(Constants.PROGRAM_NEEDS_A_NAME_STRING, Toast.LENGTH_SHORT);
				}
				else {
					// The description step builds and stores the record; nothing is saved if that
					// dialog is dismissed.
					saveProgramDescription(programName);
				}
	        }
	    });
	    alert.setNegativeButton(Constants.CANCEL_STRING, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            // Canceled.
	        	dialog.cancel();
	        }
	    });

	    alert.show();
	}
	
	private void saveProgramDescription(final String inputedName)
	{
	    // An empty description becomes the "no description" string and a token-bearing one is
	    // rejected; the record is then built the same way as in saveProgramToMemory.
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(Constants.SET_DESCRIPTION_STRING);
	    
	    // Create an EditText programmatically.
	    final EditText input = new EditText(this);
	    input.setHint(Constants.OPTIONAL_STRING);
	    alert.setView(input);
	    
	    alert.setPositiveButton(Constants.OK_STRING, new DialogInterface.OnClickListener() {
	        String programDescription;
	    	
	        public void onClick(DialogInterface dialog, int whichButton) {
	            programDescription = input.getText().toString();
	            if (programDescription.contains("[$%NEWLINE%$]")) {
					requestToast("Sorry but \"[$%NEWLINE%$]\" isn't allowed", Toast.LENGTH_SHORT);
				}
				else {
					if (programDescription.length() == 0) { //no valid description
						programDescription = Constants.NO_AVAILABLE_DESCRIPTION_STRING;
					}
					
					String[] program = {"User Program", inputedName.replace("\n", "[$%NEWLINE%$]"), programDescription.replace("\n", "[$%NEWLINE%$]"), registersToString(), instructionsToString(), "no saved output"};
					insertUserProgram(program);
					
					//now write it to memory
					writeProgramsStringToFile(savedProgramsToString());
					
					//focus the newly added program
					setSelectedListItemLarge(program);
				}
	        }
	    });

	    alert.show();
	}

	/**
	 * A "Last_Run_Program" entry always stays at index 0, so user programs are inserted after it.
	 */
	private void insertUserProgram(String[] program) {
		// Counting first keeps getItem(0) from being called on an empty list. Example: [Last run,
		// A, B] plus C gives [Last run, C, A, B]; [A, B] plus C gives [C, A, B].
		if (programAdapter.getCount() > 0 && programAdapter.getItem(0)[0].compareToIgnoreCase("Last_Run_Program") == 0) {
			programAdapter.insert(program, 1);
		}
		else {
			programAdapter.insert(program, 0);
		}
	}

	/**
	 * The chooser shows the same adapter as the list view, so the last run appears in it too.
	 */
	protected void runSavedProgramChooserDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Constants.SELECT_PROGRAM_STRING);

		builder.setAdapter(programAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// A tap opens the preview for that entry instead of loading it at once.
				runChosenSavedProgramOverlookDialog(programAdapter.getItem(item));
			}
		});
		runSavedProgramChooserDialog = builder.show();
	}

	protected void runChosenSavedProgramOverlookDialog(final String[] item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The preview shows the name and description with the token turned back into newlines, and
		// the instructions from field 4 in readable form.
		RelativeLayout previewLayout = (RelativeLayout) inflater.inflate(R.layout.saved_program_preview, null);
		builder.setView(previewLayout);
		builder.setTitle(Constants.PREVIEW_STRING);

		TextView nameTV = (TextView) previewLayout.findViewById(R.id.saved_program_name);
		nameTV.setText(item[1].replace("[$%NEWLINE%$]", "\n"));
		TextView descriptionTV = (TextView) previewLayout.findViewById(R.id.saved_program_description);
		descriptionTV.setText(item[2].replace("[$%NEWLINE%$]", "\n"));
		TextView instructionsTV = (TextView) previewLayout.findViewById(R.id.saved_program_instructions);
		instructionsTV.setText(getReadableInstructionList(item[4]));
		
		Button ok_button = (Button) previewLayout.findViewById(R.id.saved_program_ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// halts the program if it is running and reloads the program
				if (!isURMHalted) {
					haltURM();
					loadProgram = item;
				}
				else {
					setScreenFromSavedPrograms(item);
				}
				// The field is assigned from builder.show() below, and a click can only happen
				// after show has returned.
				chosenSavedProgramOverlookDialog.dismiss();
			}
		});
		
		Button cancel_button = (Button) previewLayout.findViewById(R.id.saved_program_cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chosenSavedProgramOverlookDialog.dismiss();
			}
		});
		
		Button delete_button = (Button) previewLayout.findViewById(R.id.saved_program_delete_button);
		delete_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteProgramConfirmation(item, chosenSavedProgramOverlookDialog);
			}
		});
		
		chosenSavedProgramOverlookDialog = builder.show();
	}

	/**
	 * The second parameter is the preview dialog to close after deleting, or null when called from
	 * the list button.
	 */
	private void deleteProgramConfirmation(final String[] item, final Dialog builder) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(Constants.DELETE_PROGRAM_CONFIRMATION_TITLE);
		alert.setMessage(Constants.DELETE_PROGRAM_CONFIRMATION_MESSAGE + item[1].replace("[$%NEWLINE%$]", "\n"));

		alert.setPositiveButton(Constants.OK_STRING, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// ArrayAdapter.remove matches with equals, which for arrays is identity, so the
				// exact array shown in the dialog is removed; the file is then rewritten without
				// it.
				programAdapter.remove(item);
				programAdapter.notifyDataSetChanged();
				writeProgramsStringToFile(savedProgramsToString());
				if (builder != null)
					builder.dismiss();

			}
		});
		alert.setNegativeButton(Constants.CANCEL_STRING, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		deleteProgramConfirmationDialog = alert.show();
	}

	/**
	 * Preselects the item for the stored sleepTime and stores the chosen one. Items 0 to 5 map to
	 * 2000, 1000, 500, 200, 100 and 0, an order that must match R.array.speed_types.
	 */
	private void runSpeedChooserDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int selected = -1;
		// A missing key gives -1, and a value not in the table, for example 300, also leaves
		// selected at -1, so no item is checked.
		int actualSpeed = (int)prefs.getLong("sleepTime", -1);
		
		//select the item corresponding to the actual speed
		switch(actualSpeed) {
		                      case 2000:
		                    	  selected = 0;
		                    	  break;
		                      case 1000:
		                    	  selected = 1;
		                    	  break;
		                      case 500:
		                    	  selected = 2;
		                    	  break;
		                      case 200:
		                    	  selected = 3;
		                    	  break;
		                      case 100:
		                    	  selected = 4;
		                    	  break;
		                      case 0:
		                    	  selected = 5;
		                    	  break;
		}
		
		builder.setTitle(Constants.SET_STEP_RATE_STRING);
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.speed_types), selected, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface levelDialog, int item) {
				
				int chosenSpeed = 0;
				
				// The inverse table of the switch above; 0 is the value showProgressBar treats as
				// realtime.
				switch(item) {
					case 0:			chosenSpeed = 2000;
									break;
					case 1:			chosenSpeed = 1000;
						 			break;
					case 2:			chosenSpeed = 500;
									break;
					case 3:			chosenSpeed = 200;
									break;
					case 4:			chosenSpeed = 100;
									break;
					case 5:			chosenSpeed = 0;
									break;
				}
				
				// commit writes synchronously, so the new value is in the file before the dialog
				// closes.
				prefsEditor = prefs.edit().putLong("sleepTime", chosenSpeed);
				prefsEditor.commit();
				
				levelDialog.dismiss();
			}
		});
		speedChooserDialog = builder.show();
	}
	
	private void showProgressBar() {
		// Opens the realtime dialog only when none is showing, sleepTime is 0 and the run is not
		// paused. Run replies call this, so the check keeps repeated calls from stacking dialogs.
		if(realtimeProgressDialog == null && prefs.getLong("sleepTime", -1) == 0 && !isURMPaused) {
			//show the progress bar
			realtimeProgressDialog = new ProgressDialog(this);
			realtimeProgressDialog.setTitle(Constants.REALTIME_MODE_PROGRESS_TITLE_STRING);
			realtimeProgressDialog.setMessage(Constants.REALTIME_MODE_PROGRESS_MESSAGE_STRING);
			realtimeProgressDialog.setIndeterminate(true);
			realtimeProgressDialog.setCancelable(true);
	
			// Slow down stores sleepTime 100, the fifth speed entry, and closes the dialog; later
			// calls no longer open it because sleepTime is not 0.
			realtimeProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, Constants.SLOW_DOWN_BUTTON_STRING, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// Slow down the speed
					requestToast(Constants.SLOWING_DOWN_STRING_FOR_TOAST, Toast.LENGTH_SHORT);
					
					//store the chosen speed
					prefsEditor = prefs.edit().putLong("sleepTime", 100);
					prefsEditor.commit();
					
					hideProgressBar();
				}
			});
			// Cancelling only closes the dialog and keeps sleepTime at 0, so the next step reply
			// opens it again.
			realtimeProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					requestToast(Constants.STILL_REALTIME_MODE_STRING_FOR_TOAST, Toast.LENGTH_SHORT);
					hideProgressBar();
				}
			});
			realtimeProgressDialog.show();
		}
	}
	
	/**
	 * Setting the field to null is what allows showProgressBar to create a new dialog later.
	 */
	private void hideProgressBar() {
		if(realtimeProgressDialog != null) {
			realtimeProgressDialog.dismiss();
			realtimeProgressDialog = null;
		}
	}
	
	/**
	 * Shows the shared console view in a dialog, so the text and scroll position match the
	 * embedded or detached console.
	 */
	private void runConsoleViewerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Constants.OUTPUT_CONSOLE_STRING);
		// The console view is attached to this dialog here and detached again on dismiss.
		builder.setView(consoleScrollView);
		
		// A view can only have one parent, so it is removed from the dialog's layout on dismiss;
		// otherwise the next call could not attach it again.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				((ViewGroup)consoleScrollView.getParent()).removeView(consoleScrollView);
			}
		});
		runConsoleDialog = builder.show();
	}
	
	/**
	 * An instruction row has the number label at child 0, the type field at child 1, and argument
	 * fields from child 2; S and Z take one argument, T two and J three.
	 */
	private void addInstruction(String value) {
		final LinearLayout newInstruction = (LinearLayout) inflater.inflate(R.layout.instruction_row, (ViewGroup)findViewById(R.layout.instruction_row));
		newInstruction.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && isURMHalted)
					newInstruction.setBackgroundResource(R.drawable.main_back);
				else
					newInstruction.setBackgroundResource(0);
			}
		});
		// getStringFromInstruction, runURM and the button methods read children at these fixed
		// indices.
		final TextView textview_instruction_number = (TextView) newInstruction.getChildAt(0);
		final EditText textview_instruction_type = (EditText) newInstruction.getChildAt(1);
		
		// Numbered from the count before adding, so appending to four rows gives "I5".
		textview_instruction_number.setText("I" + (instructionsLayout.getChildCount() + 1));
		
		textview_instruction_type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runInstructionTypeSelectorDialog(textview_instruction_type, newInstruction);
				newInstruction.setBackgroundResource(R.drawable.main_back);
			}
		});
		// An untyped row shows the select-type text and has no argument fields until a type is
		// chosen.
		if (value.compareToIgnoreCase(Constants.SELECT_TYPE_STRING)==0) {
			textview_instruction_type.setText(Constants.SELECT_TYPE_STRING);
		}
		else {
			// The stored form splits on "#": "J#1#2#5" gives ["J","1","2","5"] and three argument
			// fields holding 1, 2 and 5; an "e" part leaves its field blank. Any other type leaves
			// only the number and type fields.
			String[] instructionArray = value.split("\\#");
			if (instructionArray[0].compareToIgnoreCase("S") == 0) {
				textview_instruction_type.setText("S");
				instructionSetupForArg1(newInstruction, instructionArray[1]);
			}
			else if (instructionArray[0].compareToIgnoreCase("Z") == 0) {
				textview_instruction_type.setText("Z");
				instructionSetupForArg1(newInstruction, instructionArray[1]);
			}
			else if (instructionArray[0].compareToIgnoreCase("J") == 0) {
				textview_instruction_type.setText("J");
				instructionSetupForArg1(newInstruction, instructionArray[1]);
				instructionSetupForArg2(newInstruction, instructionArray[2]);
				instructionSetupForArg3(newInstruction, instructionArray[3]);
			}
			else if (instructionArray[0].compareToIgnoreCase("T") == 0) {
				textview_instruction_type.setText("T");
				instructionSetupForArg1(newInstruction, instructionArray[1]);
				instructionSetupForArg2(newInstruction, instructionArray[2]);
			}
		}
		
		instructionsLayout.addView(newInstruction);
		
		// Focuses the row just added, which is the last child.
		instructionsLayout.getChildAt(instructionsLayout.getChildCount() - 1).requestFocus();
	}
	
	protected void runInstructionTypeSelectorDialog(final TextView textview_instruction_type, final LinearLayout newInstruction) {
		// Items 0 to 3 are S, Z, J and T, matching the order of R.array.instruction_types.
		final CharSequence[] items = getResources().getStringArray(R.array.instruction_types);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Constants.SELECT_INSTRUCTION_TYPE);
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface levelDialog, int item) {
				
				switch(item) {
				case 0:	
					textview_instruction_type.setText("S");
					// Each case first removes argument fields back to the two fixed children, so
					// switching J to S goes from five children to three.
					while (newInstruction.getChildCount()!=2)
						newInstruction.removeViewAt(newInstruction.getChildCount() - 1);
					instructionSetupForArg1(newInstruction, "e"); //adds an empty argument
					// Child 2 is the first argument field, added just above, so typing can start
					// at once.
					newInstruction.getChildAt(2).requestFocus();
					break;
				case 1:
					textview_instruction_type.setText("Z");
					while (newInstruction.getChildCount()!=2)
						newInstruction.removeViewAt(newInstruction.getChildCount() - 1);
					instructionSetupForArg1(newInstruction, "e"); //adds an empty argument
					newInstruction.getChildAt(2).requestFocus();
					break;
				case 2:
					textview_instruction_type.setText("J");
					while (newInstruction.getChildCount()!=2)
						newInstruction.removeViewAt(newInstruction.getChildCount() - 1);
					instructionSetupForArg1(newInstruction, "e"); //adds an empty argument
					instructionSetupForArg2(newInstruction, "e"); //adds an empty argument
					instructionSetupForArg3(newInstruction, "e"); //adds an empty argument
					newInstruction.getChildAt(2).requestFocus();
					break;
				case 3:
					textview_instruction_type.setText("T");
					while (newInstruction.getChildCount()!=2)
						newInstruction.removeViewAt(newInstruction.getChildCount() - 1);
					instructionSetupForArg1(newInstruction, "e"); //adds an empty argument
					instructionSetupForArg2(newInstruction, "e"); //adds an empty argument
					newInstruction.getChildAt(2).requestFocus();
					break;
				}
				levelDialog.dismiss();
			}
		});
		instructionTypeSelectorDialog = builder.show();
	}

	private void instructionSetupForArg1(final LinearLayout newInstruction, String arg1Value) {
		// One blank-or-preset argument field for a row; its listeners find the field's index at
		// event time.
		final EditText arg1 = (EditText) inflater.inflate(R.layout.instruction_arg_field, (ViewGroup)findViewById(R.layout.instruction_arg_field));
		arg1.setHint("arg1");
		// "e" leaves the field blank with only the hint; any other value is written as text.
		if (arg1Value.compareToIgnoreCase("e")!=0)
			arg1.setText(arg1Value); //used for setting the text manually (like when restoring or setting a program from savedPrograms)
		// Next moves focus to the next field in the row; on the last field nothing moves but the
		// action counts as handled.
		arg1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// jump to the next argument by pressing next
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					int indexOfThisView = newInstruction.indexOfChild(arg1);
					if (indexOfThisView < newInstruction.getChildCount() - 1)
						newInstruction.getChildAt(indexOfThisView + 1).requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		// On focus the row is highlighted and the keyboard action becomes Next unless this field
		// is last in the row, in which case it becomes Done.
		arg1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					newInstruction.setBackgroundResource(R.drawable.main_back);
					int indexOfThisView = newInstruction.indexOfChild(arg1);
					if (indexOfThisView < newInstruction.getChildCount() - 1)
						((EditText)(newInstruction.getChildAt(indexOfThisView))).setImeOptions(EditorInfo.IME_ACTION_NEXT);
					else
						((EditText)(newInstruction.getChildAt(indexOfThisView))).setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
				else
					newInstruction.setBackgroundResource(0);
			}
		});
		newInstruction.addView(arg1);
	}

	private void instructionSetupForArg2(final LinearLayout newInstruction, String arg2Value) {
		// Same setup as arg1, for the second argument field of T and J rows.
		final EditText arg2 = (EditText) inflater.inflate(R.layout.instruction_arg_field, (ViewGroup)findViewById(R.layout.instruction_arg_field));
		arg2.setHint("arg2");
		if (arg2Value.compareToIgnoreCase("e")!=0)
			arg2.setText(arg2Value); //used for setting the text manually (like when restoring or setting a program from savedPrograms)
		arg2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// jump to the next argument by pressing next
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					int indexOfThisView = newInstruction.indexOfChild(arg2);
					if (indexOfThisView < newInstruction.getChildCount() - 1)
						newInstruction.getChildAt(indexOfThisView + 1).requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		arg2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					newInstruction.setBackgroundResource(R.drawable.main_back);
					int indexOfThisView = newInstruction.indexOfChild(arg2);
					if (indexOfThisView < newInstruction.getChildCount() - 1)
						((EditText)(newInstruction.getChildAt(indexOfThisView))).setImeOptions(EditorInfo.IME_ACTION_NEXT);
					else
						((EditText)(newInstruction.getChildAt(indexOfThisView))).setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
				else
					newInstruction.setBackgroundResource(0);
			}
		});
		newInstruction.addView(arg2);
	}

	private void instructionSetupForArg3(final LinearLayout newInstruction, String arg3Value) {
		// Third field, only used by J rows; it has no editor-action listener, and being the last
		// child its focus listener always sets Done.
		final EditText arg3 = (EditText) inflater.inflate(R.layout.instruction_arg_field, (ViewGroup)findViewById(R.layout.instruction_arg_field));
		arg3.setHint("arg3");
		if (arg3Value.compareToIgnoreCase("e")!=0)
			arg3.setText(arg3Value); //used for setting the text manually (like when restoring or setting a program from savedPrograms)
		arg3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					newInstruction.setBackgroundResource(R.drawable.main_back);
					int indexOfThisView = newInstruction.indexOfChild(arg3);
					if (indexOfThisView < newInstruction.getChildCount() - 1)
						((EditText)(newInstruction.getChildAt(indexOfThisView))).setImeOptions(EditorInfo.IME_ACTION_NEXT);
					else
						((EditText)(newInstruction.getChildAt(indexOfThisView))).setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
				else
					newInstruction.setBackgroundResource(0);
			}
		});
		newInstruction.addView(arg3);
	}

	/**
	 * Removes the last register row, refocuses the new last one, and re-adds an empty row if none
	 * remain, so with one row the result is a fresh blank R1.
	 */
	private void removeLastRegister() {
		if (registersLayout.getChildCount() >= 1) {
			registersLayout.removeViewAt(registersLayout.getChildCount() - 1);
			if (registersLayout.getChildCount() >= 1)
				registersLayout.getChildAt(registersLayout.getChildCount() - 1).requestFocus();
		}
		if (registersLayout.getChildCount() == 0) {
			addRegister("e");
		}
	}

	/**
	 * Same as removeLastRegister for instructions; removing the only row leaves a fresh untyped
	 * I1.
	 */
	private void removeLastInstruction() {
		if (instructionsLayout.getChildCount() >= 1) {
			instructionsLayout.removeViewAt(instructionsLayout.getChildCount() - 1);
			if (instructionsLayout.getChildCount() >= 1)
				instructionsLayout.getChildAt(instructionsLayout.getChildCount() - 1).requestFocus();
		}
		if (instructionsLayout.getChildCount() == 0) {
			addInstruction(Constants.SELECT_TYPE_STRING);
		}
	}

	private void resetInstructions() {
		instructionsLayout.removeAllViews();
		addInstruction(Constants.SELECT_TYPE_STRING);
	}
	
	/**
	 * Each store uses commit, which writes synchronously; CALC_DONE also calls these stores when a
	 * run ends.
	 */
	private void storeOnScreenRegisters() {
		prefsEditor = prefs.edit().putString("registers", registersToString());
		prefsEditor.commit();
	}
	
	/**
	 * Joins register values with "|": rows 5, blank and 2 give "5|e|2"; no rows give "".
	 */
	private String registersToString() {
		StringBuilder registersSB = new StringBuilder();
		int childCount = registersLayout.getChildCount();
		if (childCount == 0)
			registersSB.append("");
		else if (childCount == 1)
			registersSB.append(getStringFromRegister(0));
		else {
			for (int i = 0; i < registersLayout.getChildCount() - 1; i++) {
				registersSB.append(getStringFromRegister(i));
				registersSB.append("|");
			}
			registersSB.append(getStringFromRegister(registersLayout.getChildCount() - 1));
		}
		return registersSB.toString();
	}

	private void storeOnScreenInstructions() {
		prefsEditor = prefs.edit().putString("instructions", instructionsToString());
		prefsEditor.commit();
	}
	
	/**
	 * Joins each row's encoded form with "|", for example "S#1|J#1#2#4"; an untyped row appears as
	 * the select-type text.
	 */
	private String instructionsToString() {
		StringBuilder sb = new StringBuilder();
		int childCount = instructionsLayout.getChildCount();
		if (childCount == 0)
			sb.append("");
		else if (childCount == 1)
			sb.append(getStringFromInstruction(0));
		else {
			for (int i = 0; i < instructionsLayout.getChildCount() - 1; i++) {
				sb.append(getStringFromInstruction(i));
				sb.append("|");
			}
			sb.append(getStringFromInstruction(instructionsLayout.getChildCount() - 1));
		}
		return sb.toString();
	}

	/**
	 * Stores the displayed console text, not the outputTextViewConsoleData list.
	 */
	private void storeOnScreenConsole() {
		prefsEditor = prefs.edit().putString("console", outputConsoleTV.getText().toString());
		prefsEditor.commit();
	}
	
	/**
	 * The stored text includes the label prefix, so after a run it never equals Constants.NO_DATA,
	 * which is what the restore uses to decide visibility.
	 */
	private void storeOnScreenSteps() {
		prefsEditor = prefs.edit().putString("stepsForOnPause", stepCounterTV.getText().toString());
		prefsEditor.commit();
	}

	private void storeOnScreenElapsedTime() {
		prefsEditor = prefs.edit().putString("elapsedTimeForOnPause", elapsedTimeTV.getText().toString());
		prefsEditor.commit();
	}
	
	private void restoreOnScreenRegisters() {
		registersLayout.removeAllViews();
		// A missing key or an empty string both end in a single empty register, so the screen
		// always has at least one.
		String registers = prefs.getString("registers", "nothing in memory");
		if(registers.compareToIgnoreCase("nothing in memory")!=0 && registers.compareToIgnoreCase("")!=0)
			setRegisters(registers);
		else {
			addRegister(""); //default is zero so don't notify anything for registers ==> ""
		}
	}

	private void restoreOnScreenInstructions() {
		instructionsLayout.removeAllViews();
		String instructions = prefs.getString("instructions", "nothing in memory");
		if(instructions.compareToIgnoreCase("nothing in memory")!=0 && instructions.compareToIgnoreCase("")!=0)
			setInstructions(instructions);
		else {
			addInstruction(Constants.SELECT_TYPE_STRING); //empty instructions
		}
	}

	/**
	 * Falls back to Constants.NO_DATA when nothing was stored.
	 */
	private void restoreOnScreenConsole() {
		//get and set the console text
		outputConsoleTV.setText(prefs.getString("console", Constants.NO_DATA));
	}

	private void restoreOnScreenSteps() {
		//get and set the last step count
		stepCounterTV.setText(prefs.getString("stepsForOnPause", Constants.NO_DATA));
		// The label is shown only when it holds something other than the no-data text, so restored
		// real counts are visible and empty ones hidden.
		if (stepCounterTV.getText().toString().compareToIgnoreCase(Constants.NO_DATA) == 0) {
			stepCounterTV.setVisibility(View.GONE);
		}
		else {
			stepCounterTV.setVisibility(View.VISIBLE);
		}
	}

	private void restoreOnScreenElapsedTime() {
		//get and set the last elapsed time
		elapsedTimeTV.setText(prefs.getString("elapsedTimeForOnPause", Constants.NO_DATA));
		if (elapsedTimeTV.getText().toString().compareToIgnoreCase(Constants.NO_DATA) == 0) {
			elapsedTimeTV.setVisibility(View.GONE);
		}
		else {
			elapsedTimeTV.setVisibility(View.VISIBLE);
		}
	}
	
	private void setScreenFromSavedPrograms(String[] program) {
		//add console data
		if(program[0].compareToIgnoreCase("Last_Run_Program") == 0) {
			// Only the last-run entry carries console text, time and step count in fields 5, 6 and
			// 7; they come from previousCalculation.
			setConsole(program[5]);
			elapsedTimeTV.setText(Constants.TIME_STRING_FOR_ELAPSEDTIME_TEXTVIEW + program[6]);
			stepCounterTV.setText(Constants.STEP_STRING_FOR_STEPSCOUNTER_TEXTVIEW + program[7]);
			stepCounterTV.setVisibility(View.VISIBLE);
			elapsedTimeTV.setVisibility(View.VISIBLE);
		}
		else {
			// Other records have an output placeholder in field 5 that is not shown; the console
			// is cleared and the counters hidden.
			stepCounterTV.setVisibility(View.GONE);
			elapsedTimeTV.setVisibility(View.GONE);
			setConsole("");
		}
		//clear
		registersLayout.removeAllViews();
		//add registers
		setRegisters(program[3]);
		//clear
		instructionsLayout.removeAllViews();
		//add instructions
		setInstructions(program[4]);
		//highlight item in list
		setSelectedListItemLarge(program);
		
		// The toast shows field 1 as stored, so a name saved with newlines shows the token.
		requestToast(program[1], Toast.LENGTH_LONG);
	}

	private void setRegisters(String registers) {
		registersLayout.removeAllViews();
		// "5|e|2" gives three rows: 5, blank and 2. An empty string splits to one empty element,
		// giving one blank register.
		String[] registersArray = registers.split("\\|");
		for (int i = 0; i < registersArray.length; i++) {
			addRegister(registersArray[i]);
		}
	}

	private void setInstructions(String instructions) {
		instructionsLayout.removeAllViews();
		// Each part goes to addInstruction; an empty part is neither a type nor the select-type
		// text and gives a row with only number and type fields.
		String[] instructionsArray =  instructions.split("\\|");
		for (int i = 0; i < instructionsArray.length; i++) {
			addInstruction(instructionsArray[i]);
		}
	}
	
	/**
	 * "S#1|J#1#2#4" becomes "I1: S(1)\nI2: J(1,2,4)\n", numbered from 1 in order; an untyped row
	 * shows only its number.
	 */
	String getReadableInstructionList(String instructions) {
		StringBuilder sb = new StringBuilder();
		String[] instructionsArray = instructions.split("\\|");
		for (int i = 0; i < instructionsArray.length; i++) {
			sb.append("I"+(i+1)+": " + getReadableInstruction(instructionsArray[i]));
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Produces "S(x)", "Z(x)", "J(x,y,z)" or "T(x,y)" from the "#" form, and an empty string for
	 * any other type.
	 */
	private String getReadableInstruction(String instruction) {
		StringBuilder sb = new StringBuilder();
		String[] instructionArray = instruction.split("\\#");
		if (instructionArray[0].compareToIgnoreCase("S") == 0) {
			sb.append("S(" + instructionArray[1] + ")");
		}
		else if (instructionArray[0].compareToIgnoreCase("Z") == 0) {
			sb.append("Z(" + instructionArray[1] + ")");
		}
		else if (instructionArray[0].compareToIgnoreCase("J") == 0) {
			sb.append("J(" + instructionArray[1] + "," + instructionArray[2] + "," + instructionArray[3] + ")");
		}
		else if (instructionArray[0].compareToIgnoreCase("T") == 0) {
			sb.append("T(" + instructionArray[1] + "," + instructionArray[2] + ")");
		}
		return sb.toString();
	}
	
	private String getStringFromRegister(int registerNumber) {
		String result = ((EditText) ((LinearLayout) registersLayout.getChildAt(registerNumber)).getChildAt(1)).getText().toString();
		try {
			// Long.parseLong is only a check: blank, letters or anything outside the long range
			// become "e", while "-3" or "42" are kept as typed.
			Long.parseLong(result);
		}
		catch(NumberFormatException ex) {
			result = "e";
		}
		return result;
	}

	private String getStringFromInstruction(int instructionNumber) {
		StringBuilder sb = new StringBuilder();
		String fieldValue = "";
		LinearLayout instructionRow = (LinearLayout) instructionsLayout.getChildAt(instructionNumber);
		// The type is read from the text of child 1, which the selector dialog sets to S, Z, J or
		// T.
		String instructionType = ((EditText) instructionRow.getChildAt(1)).getText().toString();
		if (instructionType.compareToIgnoreCase("S") == 0) { //S-operation
			sb.append("S");
			sb.append("#");
			fieldValue = ((EditText) instructionRow.getChildAt(2)).getText().toString();
			// Each argument must parse as an int or is stored as "e": a J row with 1, blank and 4
			// gives "J#1#e#4".
			try {
				Integer.parseInt(fieldValue);
				sb.append(fieldValue);
			}
			catch(NumberFormatException ex) {
				sb.append("e");
			}
		}
		else if (instructionType.compareToIgnoreCase("Z") == 0) { //Z-operation
			sb.append("Z");
			sb.append("#");
			fieldValue = ((EditText) instructionRow.getChildAt(2)).getText().toString();
			try {
				Integer.parseInt(fieldValue);
				sb.append(fieldValue);
			}
			catch(NumberFormatException ex) {
				sb.append("e");
			}
		}
		else if (instructionType.compareToIgnoreCase("J") == 0) { //J-operation
			sb.append("J");
			sb.append("#");
			fieldValue = ((EditText) instructionRow.getChildAt(2)).getText().toString();
			try {
				Integer.parseInt(fieldValue);
				sb.append(fieldValue);
			}
			catch(NumberFormatException ex) {
				sb.append("e");
			}
			sb.append("#");
			fieldValue = ((EditText) instructionRow.getChildAt(3)).getText().toString();
			try {
				Integer.parseInt(fieldValue);
				sb.append(fieldValue);
			}
			catch(NumberFormatException ex) {
				sb.append("e");
			}
			sb.append("#");
			fieldValue = ((EditText) instructionRow.getChildAt(4)).getText().toString();
			try {
				Integer.parseInt(fieldValue);
				sb.append(fieldValue);
			}
			catch(NumberFormatException ex) {
				sb.append("e");
			}
		}
		else if (instructionType.compareToIgnoreCase("T") == 0) { //T-operation
			sb.append("T");
			sb.append("#");
			fieldValue = ((EditText) instructionRow.getChildAt(2)).getText().toString();
			try {
				Integer.parseInt(fieldValue);
				sb.append(fieldValue);
			}
			catch(NumberFormatException ex) {
				sb.append("e");
			}
			sb.append("#");
			fieldValue = ((EditText) instructionRow.getChildAt(3)).getText().toString();
			try {
				Integer.parseInt(fieldValue);
				sb.append(fieldValue);
			}
			catch(NumberFormatException ex) {
				sb.append("e");
			}
		}
		else {
		
			// Any other type text, including the select-type placeholder, is stored as that
			// placeholder, which runURM reports as not ready.
			sb.append(Constants.SELECT_TYPE_STRING);
		}
		return sb.toString();
	}
	
	/**
	 * Indices arrive zero-based and are used directly as child positions. registerNumber -1 means
	 * the step changed no register, so only the instruction highlight moves.
	 */
	private void updateMainUI(int instructionNumber, int registerNumber, long registerValue) {
		highlightInstruction(instructionNumber);

		if (registerNumber != -1) {
			((EditText)((LinearLayout)registersLayout.getChildAt(registerNumber)).getChildAt(1)).setText(String.valueOf(registerValue));
		}
		highlightRegister(registerNumber);
	}

	private void highlightRegister(int regNumber) {
		//Remove the background from the last highlighted register
		if (regNumber == -1) { //no register touched by this step
			// With -1 only the previous highlight is cleared; highlightedRegister keeps its old
			// index.
			if (highlightedRegister != -1)
				registersLayout.getChildAt(highlightedRegister).setBackgroundResource(0);
		}
		else {//set the new background register
			// The old register is cleared before the new one is marked, so at most one register is
			// highlighted.
			if (highlightedRegister != -1)
				registersLayout.getChildAt(highlightedRegister).setBackgroundResource(0);
			registersLayout.getChildAt(regNumber).setBackgroundResource(R.drawable.main_back);
			highlightedRegister = regNumber;
			// The scroll is posted so it runs after the value text has been laid out.
			runnableForRegistersScroll.number = regNumber;
			registersScrollView.post(runnableForRegistersScroll);
		}
	}

	/**
	 * Scrolls the register strip so the column at number starts at its left edge; number must
	 * still be a valid child when the posted run executes.
	 */
	private class RunnableForRegisters implements Runnable {
		public int number;
		
		public void run() {
			registersScrollView.scrollTo(registersLayout.getChildAt(number).getLeft(), 0);
		}
	}
	
	/**
	 * Clears the previous row first, then marks and scrolls to the new one; -1 only clears,
	 * leaving highlightedInstruction as it was.
	 */
	private void highlightInstruction(int instructionNumber) {
		//Remove background from the old highlighted instruction (if any)
		if(highlightedInstruction!=-1)
			instructionsLayout.getChildAt(highlightedInstruction).setBackgroundResource(0);
		//set background to the new highlighted instruction
		if(instructionNumber!=-1) {
			instructionsLayout.getChildAt(instructionNumber).setBackgroundResource(R.drawable.main_back);
			highlightedInstruction = instructionNumber;
			runnableForInstructionsScroll.number = instructionNumber;
			instructionsScrollView.post(runnableForInstructionsScroll); //queues the scroll on the UI thread
		}
	}
	
	/**
	 * Scrolls so the top of the instruction row at number is at the top of the visible area.
	 */
	private class RunnableForInstruction implements Runnable {
		public int number;
		
		public void run() {
			instructionsScrollView.scrollTo(0, instructionsLayout.getChildAt(number).getTop());
		}
	}
	
	//Buttons hide/show
	private Button load = null;
	private Button delete = null;
	private Button saveCurrent = null;
	/**
	 * The layouts cycled by the title and console bar clicks set up in onCreate.
	 */
	private LinearLayout emulTopLayoutForToggleVisibility = null;
	private LinearLayout consoleTopLayoutForToggleVisibility = null;
	private RelativeLayout savedProgramsLayoutForToggleVisibility = null;
	private TextView tv_register_show_hide_toggle_text = null;
    /**
     * Hides every button and disables every editable field; onResume calls it so nothing can be
     * edited until a service reply chooses the run or stop set.
     */
    private void hideAllButtons() {
    	reset_registers.setVisibility(View.GONE);
    	remove_register.setVisibility(View.GONE);
    	add_instruction.setVisibility(View.GONE);
    	remove_last_instruction.setVisibility(View.GONE);
    	reset_instructions.setVisibility(View.GONE);
    	add_register.setVisibility(View.GONE);
    	run.setVisibility(View.GONE);
    	halt.setVisibility(View.GONE);
    	pause.setVisibility(View.GONE);
    	step.setVisibility(View.GONE);
    	// Child 1 of each register row is its value field.
    	for(int i=0; i<registersLayout.getChildCount(); i++) {
    		((EditText)((LinearLayout)registersLayout.getChildAt(i)).getChildAt(1)).setEnabled(false);
    	}
    	// Starts at 1 because child 0 of an instruction row is the number label; every later child
    	// is an EditText.
    	for(int i=0; i<instructionsLayout.getChildCount(); i++) {
    		LinearLayout instructionRow = (LinearLayout)instructionsLayout.getChildAt(i);
    		for(int k=1; k<instructionRow.getChildCount(); k++) {
    			((EditText)(instructionRow.getChildAt(k))).setEnabled(false);
    		}
    	}
    	areButtonsShown = false;
    }
    
    /**
     * The run set: only halt and pause show, step only when the pause button reads continue, and
     * all fields are disabled so the program cannot change while it runs.
     */
    private void setRunButtons() {
    	reset_registers.setVisibility(View.GONE);
    	remove_register.setVisibility(View.GONE);
    	add_instruction.setVisibility(View.GONE);
    	remove_last_instruction.setVisibility(View.GONE);
    	reset_instructions.setVisibility(View.GONE);
    	add_register.setVisibility(View.GONE);
    	run.setVisibility(View.GONE);
    	halt.setVisibility(View.VISIBLE);
    	pause.setVisibility(View.VISIBLE);
    	if(pause.getText().toString().compareToIgnoreCase(Constants.CONTINUE_BUTTON_NAME)==0) {
	    	step.setVisibility(View.VISIBLE);
    	}
    	for(int i=0; i<registersLayout.getChildCount(); i++) {
    		((EditText)((LinearLayout)registersLayout.getChildAt(i)).getChildAt(1)).setEnabled(false);
    	}
    	for(int i=0; i<instructionsLayout.getChildCount(); i++) {
    		LinearLayout instructionRow = (LinearLayout)instructionsLayout.getChildAt(i);
    		for(int k=1; k<instructionRow.getChildCount(); k++) {
    			((EditText)(instructionRow.getChildAt(k))).setEnabled(false);
    		}
    	}
		areButtonsShown = false;
    }

    /**
     * The edit set: editing buttons and run shown, halt, pause and step hidden, and every register
     * and instruction field enabled again.
     */
    private void setStopButtons() {
    	reset_registers.setVisibility(View.VISIBLE);
    	remove_register.setVisibility(View.VISIBLE);
    	add_instruction.setVisibility(View.VISIBLE);
    	remove_last_instruction.setVisibility(View.VISIBLE);
    	reset_instructions.setVisibility(View.VISIBLE);
    	add_register.setVisibility(View.VISIBLE);
    	run.setVisibility(View.VISIBLE);
    	halt.setVisibility(View.GONE);
    	pause.setVisibility(View.GONE);
    	step.setVisibility(View.GONE);
    	for(int i=0; i<registersLayout.getChildCount(); i++) {
    		((EditText)((LinearLayout)registersLayout.getChildAt(i)).getChildAt(1)).setEnabled(true);
    	}
    	for(int i=0; i<instructionsLayout.getChildCount(); i++) {
    		LinearLayout instructionRow = (LinearLayout)instructionsLayout.getChildAt(i);
    		for(int k=1; k<instructionRow.getChildCount(); k++) {
    			((EditText)(instructionRow.getChildAt(k))).setEnabled(true);
    		}
    	}
		areButtonsShown = false;
    }

	private void runURM() {
		// A halt is sent before every run, so the service starts from a cleared pause and run
		// state.
		haltURM(); //this makes sure that the pause state and the "run" state is always clear before running
		
		// Sized from the row counts, so each row maps to one array slot.
		String[] instructionsFromUI = new String[instructionsLayout.getChildCount()];
		long[] registersFromUI = new long[registersLayout.getChildCount()];
		
		// The new handler is only stored in myHandler; mMessenger still wraps the handler from
		// onCreate.
		myHandler = new IncomingHandler(this);

		//get the complete GUI state from instructions and put it in the string array
		for(int i=0; i<instructionsLayout.getChildCount(); i++) {
			StringBuilder sb = new StringBuilder();
			// Each row is re-encoded and checked: an untyped row or an "e" argument stops the
			// whole run with a toast naming the row from 1.
			String[] instructionArray = getStringFromInstruction(i).split("\\#");
			// The placeholder comparison uses the current Constants.SELECT_TYPE_STRING, the same
			// value getStringFromInstruction writes.
			if (instructionArray[0].compareToIgnoreCase(Constants.SELECT_TYPE_STRING)==0) {
				requestToast( Constants.INSTRUCTION_STRING_FOR_CONCATENATION + (i+1) + Constants.IS_NOT_READY_STRING_FOR_CONCATENATION , Toast.LENGTH_SHORT);
				return;
			}
			else if (instructionArray[0].compareToIgnoreCase("S") == 0) {
				if (instructionArray[1].compareToIgnoreCase("e")==0) {
					requestToast( Constants.INSTRUCTION_STRING_FOR_CONCATENATION + (i+1) + Constants.IS_NOT_READY_STRING_FOR_CONCATENATION, Toast.LENGTH_SHORT);
					return;
				}
				else {
					sb.append("S");
					sb.append("#");
					try {
						// Arguments typed from 1 are sent from 0: "S#3" is sent as "S#2", and
						// "J#1#2#5" as "J#0#1#4", so a jump to I5 becomes index 4.
						sb.append(String.valueOf(Integer.parseInt(instructionArray[1]) - 1));
					}
					catch(NumberFormatException ex) {
						requestToast( Constants.INSTRUCTION_STRING_FOR_CONCATENATION + (i+1) + Constants.IS_NOT_READY_STRING_FOR_CONCATENATION , Toast.LENGTH_SHORT);
						return;
					}
				}
			}
			else if (instructionArray[0].compareToIgnoreCase("Z") == 0) {
				if (instructionArray[1].compareToIgnoreCase("e")==0) {
					requestToast(Constants.INSTRUCTION_STRING_FOR_CONCATENATION + (i+1) + Constants.IS_NOT_READY_STRING_FOR_CONCATENATION, Toast.LENGTH_SHORT);
					return;
				}
				else{
					sb.append("Z");
					sb.append("#");
					try {
						sb.append(String.valueOf(Integer.parseInt(instructionArray[1]) - 1));
					}
					catch(NumberFormatException ex) {
						requestToast( Constants.INSTRUCTION_STRING_FOR_CONCATENATION+(i+1)+Constants.IS_NOT_READY_STRING_FOR_CONCATENATION , Toast.LENGTH_SHORT);
						return;
					}
				}
			}
			else if (instructionArray[0].compareToIgnoreCase("J") == 0) {
				if (instructionArray[1].compareToIgnoreCase("e")==0 || instructionArray[2].compareToIgnoreCase("e")==0 || instructionArray[3].compareToIgnoreCase("e")==0) {
					requestToast(Constants.INSTRUCTION_STRING_FOR_CONCATENATION + (i+1) + Constants.IS_NOT_READY_STRING_FOR_CONCATENATION, Toast.LENGTH_SHORT);
					return;
				}
				else{
					sb.append("J");
					sb.append("#");
					try {
						sb.append(String.valueOf(Integer.parseInt(instructionArray[1]) - 1));
					}
					catch(NumberFormatException ex) {
						requestToast( Constants.INSTRUCTION_STRING_FOR_CONCATENATION + (i+1) + Constants.IS_NOT_READY_STRING_FOR_CONCATENATION, Toast.LENGTH_SHORT);
						return;
					}
					sb.append("#");
					try {
						sb.append(String.valueOf(Integer.parseInt(instructionArray[2]) - 1));
					}
					catch(NumberFormatException ex) {
						requestToast( Constants.INSTRUCTION_STRING_FOR_CONCATENATION + (i+1) + Constants.IS_NOT_READY_STRING_FOR_CONCATENATION, Toast.LENGTH_SHORT);
						return;
					}
					sb.append("#");
					try {
						sb.append(String.valueOf(Integer.parseInt(instructionArray[3]) - 1));
					}
					catch(NumberFormatException ex) {
						requestToast(Constants.INSTRUCTION_STRING_FOR_CONCATENATION + (i+1) + Constants.IS_NOT_READY_STRING_FOR_CONCATENATION, Toast.LENGTH_SHORT);
						return;
					}
				}
			}
			else if (instructionArray[0].compareToIgnoreCase("T") == 0) {
				if (instructionArray[1].compareToIgnoreCase("e")==0 || instructionArray[2].compareToIgnoreCase("e")==0) {
					requestToast( Constants.INSTRUCTION_STRING_FOR_CONCATENATION + (i+1) + Constants.IS_NOT_READY_STRING_FOR_CONCATENATION, Toast.LENGTH_SHORT);
					return;
				}
				else {
					sb.append("T");
					sb.append("#");
					try {
						sb.append(String.valueOf(Integer.parseInt(instructionArray[1]) - 1));
					}
					catch(NumberFormatException ex) {
						requestToast( Constants.INSTRUCTION_STRING_FOR_CONCATENATION+(i+1)+Constants.IS_NOT_READY_STRING_FOR_CONCATENATION, Toast.LENGTH_SHORT);
						return;
					}
					sb.append("#");
					try {
						sb.append(String.valueOf(Integer.parseInt(instructionArray[2]) - 1));
					}
					catch(NumberFormatException ex) {
						requestToast( Constants.INSTRUCTION_STRING_FOR_CONCATENATION + (i+1) + Constants.IS_NOT_READY_STRING_FOR_CONCATENATION, Toast.LENGTH_SHORT);
						return;
					}
				}
			}
			instructionsFromUI[i] = sb.toString();
		}
		//get the complete GUI state from the registers and put it in the long array
		for (int i = 0; i < registersLayout.getChildCount(); i++) {
			// A blank register is sent as 0; every other value has already passed
			// getStringFromRegister's long check.
			String regValue = getStringFromRegister(i);
			if (regValue.compareToIgnoreCase("e")==0) {
				registersFromUI[i] = 0;
			}
			else {
				try {
					registersFromUI[i] = Long.parseLong(regValue);
				}
				catch(NumberFormatException ex) {
					requestToast(
							"R" + i + Constants.INVALID_INPUT_FOR_CONCATENATION_STRING,
							Toast.LENGTH_SHORT);
					return;
				}
			}
		}
		
		bun = new Bundle();
		bun.putStringArray("instructionsFromUI", instructionsFromUI);
		bun.putLongArray("registersFromUI", registersFromUI);
		// Replies come back on IncomingHandler.
		message = Message.obtain(null, Constants.START_CALC);
		// Instructions go under "instructionsFromUI" and registers under "registersFromUI"; these
		// keys must match what the service reads for START_CALC.
		message.setData(bun);
		try {
			// mService must already be connected here; a RemoteException is only printed.
			mService.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent without any state check; the screen changes only when the service replies with
	 * CALC_DONE.
	 */
	private void haltURM() {
		message = Message.obtain(null, Constants.HALT);
		try {
			mService.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void pauseToggleURM() {
		// The button label tells us which state we are in, and the service confirms with SERVICE_PAUSED or
		// SERVICE_UNPAUSED before the label changes.
		if (pause.getText().toString().compareToIgnoreCase(Constants.PAUSE_BUTTON_NAME)==0) { //pause pressed
			message = Message.obtain(null, Constants.PAUSE);
			// The step button appears before the service confirms the pause, and disappears as
			// soon as continue is pressed.
			step.setVisibility(View.VISIBLE);
		}
		else { //continue pressed
			message = Message.obtain(null, Constants.UNPAUSE);
			step.setVisibility(View.GONE);
		}
		try {
			mService.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the service for one step; the result comes back as ANOTHER_STEP_CALCULATED.
	 */
	private void doStep() {
		message = Message.obtain(null, Constants.DO_STEP);
		try {
			mService.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one line, drops the oldest beyond the size limit, and rewrites the whole text from the
	 * list, so each call costs time in proportion to the kept lines.
	 */
	private void appendToConsole(String s) {
		outputTextViewConsoleData.add(s);
		maintainOutputSetSize();
		// The shared builder is emptied before the rebuild; without this every call would repeat
		// all earlier lines.
		ocSB.setLength(0); //empty the StringBuilder
		for(i=0; i<outputTextViewConsoleData.size(); i++) {
			ocSB.append(outputTextViewConsoleData.get(i));
			ocSB.append("\n");
		}
		outputConsoleTV.setText(ocSB.toString());
		// The scroll is posted so it runs after the new text has been measured.
		consoleScrollView.post(runnableForConsoleScroll);
	}

	/**
	 * Replaces the text without touching outputTextViewConsoleData, so the next appendToConsole
	 * rebuilds only from the list's lines and drops this text.
	 */
	private void setConsole(String s) {
		outputConsoleTV.setText(s);
		consoleScrollView.post(runnableForConsoleScroll);
	}
	
	/**
	 * First-run setup: stores the run defaults, localizes and adds the built-in programs, writes
	 * the programs file, and loads the sixth built-in program, replacing the screen onResume
	 * restored.
	 */
	private void firstUseSetup() {
		//surely is Not running
		prefsEditor = prefs.edit().putBoolean("wasRunning", false);
		prefsEditor.commit();
		//set instruction pointer to zero
		prefsEditor = prefs.edit().putInt("instructionPointer", 0);
		prefsEditor.commit();
		//set stepping to about 0.2s betweeen each step
		prefsEditor = prefs.edit().putLong("sleepTime", 200);
		prefsEditor.commit();
		//set the output buffer size
		prefsEditor = prefs.edit().putInt("outputConsoleBufferSize", Constants.INITIAL_MAX_DATA_BUFFER_SIZE);
		prefsEditor.commit();
		
		//first set the correct language in the programs
		setCorrectLanguagePrograms();
		
		//fill up the savedPrograms with the default programs
		programAdapter.add(Constants.program1);
		// Added in a fixed order; when the list starts empty, index 5 below is Constants.program6.
		programAdapter.add(Constants.program2);
		programAdapter.add(Constants.program3);
		programAdapter.add(Constants.program4);
		programAdapter.add(Constants.program5);
		programAdapter.add(Constants.program6);
		programAdapter.add(Constants.program7);
		programAdapter.add(Constants.program8);
		programAdapter.add(Constants.program9);
		programAdapter.add(Constants.program10);
		programAdapter.add(Constants.program11);
		programAdapter.add(Constants.program12);
		programAdapter.add(Constants.program13);
		programAdapter.add(Constants.program14);
		programAdapter.add(Constants.program15);

		//do the printing to the programs file
		writeProgramsStringToFile(savedProgramsToString());
		
		//loads one of the default programs on screen
		setScreenFromSavedPrograms(programAdapter.getItem(5));
	}
	
	/**
	 * Clearing first keeps repeated resumes from adding the file's programs twice.
	 */
	private void subsequentRunsSetup() {
    	//loads the saved programs from the programs file
    	programAdapter.clear();
    	// A missing or unreadable file reads as "", which adds no programs.
    	stringToSavedPrograms(readProgramsStringFromFile());
	}
	
	/**
	 * Each record is six lines plus a blank line: "User Program\nName\nDesc\n5|e\nS#1\nno saved
	 * output\n\n". The last-run entry is skipped, so the file holds only user and built-in
	 * programs.
	 */
	String savedProgramsToString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < programAdapter.getCount(); i++) {
			String[] program = programAdapter.getItem(i);
			// The last run is rebuilt from preferences on resume and on preference change, so it
			// is never written here.
			if (program[0].compareToIgnoreCase("Last_Run_Program") == 0) {
				//do nothing (dont save the program in the file, it will be overwritten whenever something needs to run)
			}
			else {
				sb.append(program[0]);
				sb.append("\n");
				sb.append(program[1]);
				sb.append("\n");
				sb.append(program[2]);
				sb.append("\n");
				sb.append(program[3]);
				sb.append("\n");
				sb.append(program[4]);
				sb.append("\n");
				sb.append(program[5]);
				sb.append("\n");
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	private void stringToSavedPrograms(String programsString) {
		// Splits on a blank line to get records and on "\n" to get fields, which is the reverse of
		// savedProgramsToString. A record holding an empty field would create an extra "\n\n" and
		// split into the wrong records. An empty file holds no records.
		String[] programsArray = programsString.split("\\\n\\\n");
		// Skips empty fragments, so a leading or doubled separator adds no empty record.
		for(int i=0; i<programsArray.length; i++) {
			if (programsArray[i].length() > 0)
				programAdapter.add(programsArray[i].split("\\\n"));
		}
	}
	
	/**
	 * MODE_PRIVATE replaces the whole file each time, so the file always matches the full list
	 * passed in; the string is encoded with the platform default charset, as the reader decodes
	 * it.
	 */
	void writeProgramsStringToFile(String programsString) {
		FileOutputStream fos = null;
		try {
			fos = openFileOutput("programs_file", Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			fos.write(programsString.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads line by line and adds "\n" after each, giving back the separators
	 * stringToSavedPrograms splits on, including the blank line after the last record.
	 */
	private String readProgramsStringFromFile() {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			// A missing file throws FileNotFoundException, an IOException, and the method returns
			// an empty string.
			FileInputStream fis = openFileInput("programs_file");
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(fis));
			String inputString;
			while ((inputString = inputReader.readLine()) != null) {
				stringBuffer.append(inputString + "\n");
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuffer.toString();
	}

	
	/**
	 * The prefs parameter is the same preferences file as the field; only "previousCalculation"
	 * triggers an update.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if(key.compareToIgnoreCase("previousCalculation") == 0) {
			setLastTerminatedProgramInSavedPrograms();
		}
	}
	
	private void setLastTerminatedProgramInSavedPrograms() {
		//this is used to store important information about the server program and keep it on the client
		if(prefs.getString("previousCalculation", "empty").compareToIgnoreCase("empty") != 0) {
			//get the last calculation
			String[] stringArrayFromPrefs = prefs.getString("previousCalculation", "empty").split("&");
			// previousCalculation holds five "&"-separated parts placed into fields 3 to 7:
			// registers, instructions, console, elapsed time and step count, the fields
			// setScreenFromSavedPrograms reads.
			Constants.LAST_PROGRAM_EXECUTED[3] = stringArrayFromPrefs[0];
			Constants.LAST_PROGRAM_EXECUTED[4] = stringArrayFromPrefs[1];
			Constants.LAST_PROGRAM_EXECUTED[5] = stringArrayFromPrefs[2];
			Constants.LAST_PROGRAM_EXECUTED[6] = stringArrayFromPrefs[3];
			Constants.LAST_PROGRAM_EXECUTED[7] = stringArrayFromPrefs[4];

			//now set the program in the programs array and set it as first
			if (programAdapter.getCount() == 0) {
				// The static Constants.LAST_PROGRAM_EXECUTED array is changed in place and
				// inserted by reference, so the list entry and the constant are the same object.
				programAdapter.add(Constants.LAST_PROGRAM_EXECUTED);
			}
			else {
				// An older last-run entry at the top is removed before inserting, so the list
				// never holds two.
				if (programAdapter.getItem(0)[0].compareToIgnoreCase("Last_Run_Program") == 0) {
					programAdapter.remove(programAdapter.getItem(0));
				}
				programAdapter.insert(Constants.LAST_PROGRAM_EXECUTED, 0);
			}
			//now write the programs to memory
			writeProgramsStringToFile(savedProgramsToString());
			//set the highlighted item in the list
			setSelectedListItemLarge(Constants.LAST_PROGRAM_EXECUTED);
			//now notify the adapter to repaint itself
			programAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The service only sends updates after this REGISTER_NEW_CLIENT message that carries our reply
	 * Messenger.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the binder so messages can be sent to the service; the registration below is what
		// makes replies arrive.
		mService = new Messenger(service);
		try {
			// Any RemoteException is ignored; mService stays set, so later sends are still
			// attempted.
			Message msg = Message.obtain(null, Constants.REGISTER_NEW_CLIENT); //register this client's messenger
			msg.replyTo = mMessenger;
			mService.send(msg);
		} catch (RemoteException e) {
			// In this case the mService has crashed before we could even do anything with it
		}
	}

	/**
	 * With mService null, doUnbindService skips UNREGISTER_CLIENT and only unbinds.
	 */
	public void onServiceDisconnected(ComponentName name) {
		// This is called when the connection with the mService has been
		// unexpectedly disconnected - process crashed.
		mService = null;
	}
	
	private void doBindService() {
		// Flag 0 means binding does not create the service; onResume calls startService first so
		// it exists. mIsBound is set without checking bindService's result.
		bindService(new Intent(this, URMService.class), this, 0);
		mIsBound = true;
	}
	
	/**
	 * Unregisters with UNREGISTER_CLIENT before unbinding, so the service stops sending to this activity.
	 */
	private void doUnbindService() {
		// mIsBound keeps unbindService from being called twice or without a bind.
		if (mIsBound) {
			// If we have received the mService, and hence registered with it, then now is the time to unregister.
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, Constants.UNREGISTER_CLIENT); //unregister this client's messenger
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the mService has crashed.
				}
			}
			// Detach our existing connection.
			unbindService(this);
			mIsBound = false;
		}
	}
	
	//	this handler will handle all incoming messages from the service directly afected
	static class IncomingHandler extends Handler {
		/**
		 * Holds the activity directly and writes its fields and views; it is created on the main
		 * thread, so its messages are handled there.
		 */
		private Emul emul;
		/**
		 * Scratch values for one step reply, passed to updateMainUI.
		 */
		private int instructionNumber;
		private int registerNumber;
		private long registerValue;
		
		/**
		 * The default Handler constructor binds to the looper of the creating thread, which is the
		 * main thread in onCreate and runURM.
		 */
		public IncomingHandler(Emul emul) {
			this.emul = emul;
			instructionNumber = 0;
			registerNumber = 0;
			registerValue = 0L;
		}
		
		/**
		 * Every message kind needs the views from onCreate to exist, since each one writes to the
		 * activity's views directly.
		 */
		public void handleMessage(Message msg) {
			// CALC_STARTED and SETUP_UI carry a full screen rebuild while running, and
			// SERVICE_NOT_CALCULATING restores the edit buttons.
			switch (msg.what) {
				// A new run: highlights start at 0, the screen is rebuilt from the service's
				// registers, instructions and console, counters are shown and the run buttons
				// replace the edit buttons.
				case Constants.CALC_STARTED:
													emul.showProgressBar();
													emul.isURMHalted = false;
													emul.highlightedRegister = 0;
													emul.highlightedInstruction = 0;
													// Rebuilding removes and re-adds every row, so the
													// highlight indices were set to 0 just above,
													// pointing at rows that will exist.
													emul.setRegisters(msg.getData().getString("registersString"));
													emul.setInstructions(msg.getData().getString("instructionsString"));
													emul.setConsole(msg.getData().getString(Constants.OUTPUT_CONSOLE_STRING));
													emul.sbForSteps.setLength(0);
													emul.sbForSteps.append(Constants.STEP_STRING_FOR_STEPSCOUNTER_TEXTVIEW);
													emul.sbForSteps.append(String.valueOf(msg.getData().getLong("stepCounter")));
													emul.stepCounterTV.setText(emul.sbForSteps.toString());
													emul.sbForElapsedTime.setLength(0);
													emul.sbForElapsedTime.append(Constants.TIME_STRING_FOR_ELAPSEDTIME_TEXTVIEW);
													emul.sbForElapsedTime.append(msg.getData().getString("elapsedTime"));
													emul.elapsedTimeTV.setText(emul.sbForElapsedTime.toString());
													emul.stepCounterTV.setVisibility(View.VISIBLE);
													emul.elapsedTimeTV.setVisibility(View.VISIBLE);
													emul.setRunButtons();
													break;
				// One reply per step: counters, a console line with the register snapshot, then
				// the changed register value and the highlights.
				case Constants.ANOTHER_STEP_CALCULATED:
													emul.isURMHalted = false;
													emul.showProgressBar();
													// areButtonsShown is false after hideAllButtons in
													// onResume, so this call only happens before any
													// button set was applied.
													if(emul.areButtonsShown)
														emul.setRunButtons();
													//get info from Bundle
													instructionNumber = msg.getData().getInt("instructionNumber");
													// The register index is zero-based and -1 when the
													// step changed no register.
													registerNumber = msg.getData().getInt("registerNumber");
													registerValue = msg.getData().getLong("registerValue");
													emul.sbForSteps.setLength(0);
													emul.sbForSteps.append(Constants.STEP_STRING_FOR_STEPSCOUNTER_TEXTVIEW);
													emul.sbForSteps.append(String.valueOf(msg.getData().getLong("stepCounter")));
													emul.stepCounterTV.setText(emul.sbForSteps.toString());
													emul.sbForElapsedTime.setLength(0);
													emul.sbForElapsedTime.append(Constants.TIME_STRING_FOR_ELAPSEDTIME_TEXTVIEW);
													emul.sbForElapsedTime.append(msg.getData().getString("elapsedTime"));
													emul.elapsedTimeTV.setText(emul.sbForElapsedTime.toString());
													emul.stepCounterTV.setVisibility(View.VISIBLE);
													emul.elapsedTimeTV.setVisibility(View.VISIBLE);
													// The console gets the full register string of each
													// step, keeping only the most recent lines.
													emul.appendToConsole(msg.getData().getString("registersString"));
													//update UI with received info
													emul.updateMainUI(instructionNumber, registerNumber, registerValue);
													break;
				// End of run: halted and unpaused; edit buttons come back and the realtime dialog
				// closes in both branches.
				case Constants.CALC_DONE:
													emul.isURMHalted = true;
													emul.isURMPaused = false;
													// A program chosen during the run takes the screen,
													// and the final state of the run is neither shown
													// nor stored.
													if(emul.loadProgram != null) {
														emul.setScreenFromSavedPrograms(emul.loadProgram);
														emul.loadProgram = null;
													}
													else {
														//pre-highlight first register and instruction and set their provided values
														emul.highlightedRegister = 0;
														emul.highlightedInstruction = 0;
														// Otherwise the final registers, instructions and
														// console from the service are shown, with
														// highlights reset to 0 before the rows are rebuilt.
														emul.setRegisters(msg.getData().getString("registersString"));
														emul.setInstructions(msg.getData().getString("instructionsString"));
														emul.setConsole(msg.getData().getString(Constants.OUTPUT_CONSOLE_STRING));
														emul.sbForSteps.setLength(0);
														emul.sbForSteps.append(Constants.STEP_STRING_FOR_STEPSCOUNTER_TEXTVIEW);
														emul.sbForSteps.append(String.valueOf(msg.getData().getLong("stepCounter")));
														emul.stepCounterTV.setText(emul.sbForSteps.toString());
														emul.sbForElapsedTime.setLength(0);
														emul.sbForElapsedTime.append(Constants.TIME_STRING_FOR_ELAPSEDTIME_TEXTVIEW);
														emul.sbForElapsedTime.append(msg.getData().getString("elapsedTime"));
														emul.elapsedTimeTV.setText(emul.sbForElapsedTime.toString());
														emul.stepCounterTV.setVisibility(View.VISIBLE);
														emul.elapsedTimeTV.setVisibility(View.VISIBLE);
														// A run can end while the screen is away: the result is
														// stored for onResume, which restores the screen from it.
														emul.storeOnScreenRegisters();
														emul.storeOnScreenInstructions();
														emul.storeOnScreenConsole();
														emul.storeOnScreenSteps();
														emul.storeOnScreenElapsedTime();
													}
													emul.setStopButtons();
													emul.hideProgressBar();
													break;
				// Rebuilds the whole screen mid-run, shows the run buttons and reapplies the
				// highlights.
				case Constants.SETUP_UI:
													//restore the whole screen and re-apply the current highlights
													emul.showProgressBar();
													// Only the instruction highlight is reset;
													// highlightedRegister keeps its old index and is
													// reapplied below.
													emul.highlightedInstruction = 0;
													emul.setRegisters(msg.getData().getString("registersString"));
													emul.setInstructions(msg.getData().getString("instructionsString"));
													emul.setConsole(msg.getData().getString(Constants.OUTPUT_CONSOLE_STRING));
													emul.sbForSteps.setLength(0);
													emul.sbForSteps.append(Constants.STEP_STRING_FOR_STEPSCOUNTER_TEXTVIEW);
													emul.sbForSteps.append(String.valueOf(msg.getData().getLong("stepCounter")));
													emul.stepCounterTV.setText(emul.sbForSteps.toString());
													emul.sbForElapsedTime.setLength(0);
													emul.sbForElapsedTime.append(Constants.TIME_STRING_FOR_ELAPSEDTIME_TEXTVIEW);
													emul.sbForElapsedTime.append(msg.getData().getString("elapsedTime"));
													emul.elapsedTimeTV.setText(emul.sbForElapsedTime.toString());
													emul.stepCounterTV.setVisibility(View.VISIBLE);
													emul.elapsedTimeTV.setVisibility(View.VISIBLE);
													emul.setRunButtons();
													// The stored register index is reapplied after the
													// rebuild, so it must be lower than the new register
													// count.
													if (emul.highlightedRegister != -1)
														emul.highlightRegister(emul.highlightedRegister);
													if (emul.highlightedInstruction != -1)
														emul.highlightInstruction(emul.highlightedInstruction);
													break;
				// Paused: the realtime dialog closes and the pause button reads continue, which
				// both pauseToggleURM and setRunButtons read.
				case Constants.SERVICE_PAUSED:
													emul.isURMPaused = true;
													emul.hideProgressBar();
													// After this label change, setRunButtons also shows
													// the step button.
													emul.pause.setText(Constants.CONTINUE_BUTTON_NAME);
													emul.setRunButtons();
													break;
				// Back to running: the pause label is restored and the realtime dialog reopens if
				// sleepTime is 0.
				case Constants.SERVICE_UNPAUSED:
													emul.isURMPaused = false;
													emul.showProgressBar();
													emul.pause.setText(Constants.PAUSE_BUTTON_NAME);
													break;
				// No run is active: the edit buttons and fields hidden by hideAllButtons in
				// onResume come back.
				case Constants.SERVICE_NOT_CALCULATING:
													emul.setStopButtons();
													break;
				default:							super.handleMessage(msg);
													break;
			}
		}
	}
	
	/**
	 * Closes the realtime dialog and each dialog kept in a field; the name and description dialogs
	 * of the two-step save are not kept in fields.
	 */
	private void dismissDialogs() {
		//MISC OBJECTS
		hideProgressBar();
		//console dialog
		if (runConsoleDialog != null)
			runConsoleDialog.dismiss();
		//reset dialogs
		if (registerResetConfirmationDialog != null)
			registerResetConfirmationDialog.dismiss();
		if (instructionResetConfirmationDialog != null)
			instructionResetConfirmationDialog.dismiss();
		//saved programs dialogs
		if (saveProgramToMemoryDialog != null)
			saveProgramToMemoryDialog.dismiss();
		if(runSavedProgramChooserDialog != null)
			runSavedProgramChooserDialog.dismiss();
		if (chosenSavedProgramOverlookDialog != null)
			chosenSavedProgramOverlookDialog.dismiss();
		if (deleteProgramConfirmationDialog != null)
			deleteProgramConfirmationDialog.dismiss();
		//choose speed dialog
		if(speedChooserDialog != null)
			speedChooserDialog.dismiss();
		//instruction type selector
		if (instructionTypeSelectorDialog != null)
			instructionTypeSelectorDialog.dismiss();
	}

	private void setSelectedListItemLarge(final String[] program) {
		if (listView!=null) {
			// Posted so the selection is applied after the list has taken in any insert or
			// removal.
			listView.post(new Runnable() {
	
				public void run() {
					// getPosition matches with equals, so the exact array instance must be in the
					// adapter.
					listView.setSelection(programAdapter.getPosition(program));
				}
			});
		}
		// The selected program is stored even when there is no list view.
		programAdapter.setSelectedProgram(program);
	}
	
	private void maintainOutputSetSize() {
		//this method keeps the ArrayList that holds output data at a certain max size
		if(outputTextViewConsoleData.size()>Constants.INITIAL_MAX_TEXTVIEW_BUFFER_SIZE && !outputTextViewConsoleData.isEmpty()) {
			// Removes at most one line per call; since appendToConsole calls this after each
			// single add, the list never grows past Constants.INITIAL_MAX_TEXTVIEW_BUFFER_SIZE.
			outputTextViewConsoleData.remove(0);
		}
	}
	
	//set the values of the Constants class from resources
	private void setConstantsFromResources() {
		// Called on every resume, so these static strings follow the current resources, such as
		// the device language; other classes reading Constants see the same values.
		Constants.SELECT_TYPE_STRING = getResources().getString(R.string.select_type);
		Constants.HIDE_LAYOUT_BUTTON_NAME = getResources().getString(R.string.hide);	
		Constants.PAUSE_BUTTON_NAME = getResources().getString(R.string.pause_string);
		Constants.SHOW_LAYOUT_BUTTON_NAME = getResources().getString(R.string.show);
		Constants.INVALID_INPUT_FOR_CONCATENATION_STRING = getResources().getString(R.string.invalid_input_for_concat);
		Constants.STEP_STRING_FOR_STEPSCOUNTER_TEXTVIEW = getResources().getString(R.string.steps);
		Constants.TIME_STRING_FOR_ELAPSEDTIME_TEXTVIEW = getResources().getString(R.string.time);
		Constants.CONTINUE_BUTTON_NAME = getResources().getString(R.string.continue_string);
		Constants.RESET_REGISTERS_CONFIRMATION_TITLE = getResources().getString(R.string.reset_registers_question);
		Constants.RESET_REGISTERS_CONFIRMATION_MESSAGE = getResources().getString(R.string.all_registers_will_be_reset);
		Constants.INSTRUCTION_STRING_FOR_CONCATENATION = getResources().getString(R.string.instruction_string_for_concat);
		Constants.IS_NOT_READY_STRING_FOR_CONCATENATION = getResources().getString(R.string.not_ready_for_concat);
		Constants.NO_DATA = getResources().getString(R.string.no_data);
		Constants.SELECT_INSTRUCTION_TYPE = getResources().getString(R.string.select_instructions_type_title);
		Constants.OUTPUT_CONSOLE_STRING = getResources().getString(R.string.console_title);
		Constants.STILL_REALTIME_MODE_STRING_FOR_TOAST = getResources().getString(R.string.still_realtime_mode);
		Constants.SLOWING_DOWN_STRING_FOR_TOAST = getResources().getString(R.string.slowing_to_message);
		Constants.SLOW_DOWN_BUTTON_STRING = getResources().getString(R.string.slow_down);
		Constants.REALTIME_MODE_PROGRESS_MESSAGE_STRING = getResources().getString(R.string.please_wait);
		Constants.REALTIME_MODE_PROGRESS_TITLE_STRING = getResources().getString(R.string.realtime_mode);
		Constants.SET_STEP_RATE_STRING = getResources().getString(R.string.choose_speed_title);
		Constants.CANCEL_STRING = getResources().getString(R.string.cancel_button);
		Constants.OK_STRING = getResources().getString(R.string.ok_button);
		Constants.DELETE_PROGRAM_CONFIRMATION_MESSAGE = getResources().getString(R.string.delete_program_concat);
		Constants.DELETE_PROGRAM_CONFIRMATION_TITLE = getResources().getString(R.string.delete_program_question);
		Constants.PREVIEW_STRING = getResources().getString(R.string.preview);
		Constants.SELECT_PROGRAM_STRING = getResources().getString(R.string.select_program);
		Constants.NO_AVAILABLE_DESCRIPTION_STRING = getResources().getString(R.string.unavailable_description);
		Constants.OPTIONAL_STRING = getResources().getString(R.string.optional_hint);
		Constants.SET_DESCRIPTION_STRING = getResources().getString(R.string.set_desciption);
		Constants.PROGRAM_NEEDS_A_NAME_STRING = getResources().getString(R.string.programs_needs_name);
		Constants.REQUIRED_STRING = getResources().getString(R.string.required_hint);
		Constants.SET_THE_NAME_STRING = getResources().getString(R.string.set_name);
		Constants.RESET_INSTRUCTIONS_CONFIRMATION_TITLE = getResources().getString(R.string.reset_instructions_question);
		Constants.SAVED_STRING = getResources().getString(R.string.saved);
		Constants.RESET_INSTRUCTIONS_CONFIRMATION_MESSAGE = getResources().getString(R.string.all_instructions_will_be_reset);
		Constants.SAVE_PROGRAM_STRING = getResources().getString(R.string.save_program);
		
		// The last-run entry takes its name and description from resources; its other fields come
		// from previousCalculation.
		Constants.LAST_PROGRAM_EXECUTED[1] = getResources().getString(R.string.last_execution_name);
		Constants.LAST_PROGRAM_EXECUTED[2] = getResources().getString(R.string.last_execution_description);
	}
	
	/**
	 * Only firstUseSetup calls this; the names and descriptions are then written to the programs
	 * file, and later runs read them from there, so the first run's language stays in the file.
	 */
	private void setCorrectLanguagePrograms() {
		//set the correct language according to the resources values for the program name and description
		Constants.program1[1] = getResources().getString(R.string.program1name);
		// Only fields 1 and 2 change; the registers and instructions of each built-in program are
		// left as they are.
		Constants.program1[2] = getResources().getString(R.string.program1description);
		Constants.program2[1] = getResources().getString(R.string.program2name);
		Constants.program2[2] = getResources().getString(R.string.program2description);
		Constants.program3[1] = getResources().getString(R.string.program3name);
		Constants.program3[2] = getResources().getString(R.string.program3description);
		Constants.program4[1] = getResources().getString(R.string.program4name);
		Constants.program4[2] = getResources().getString(R.string.program4description);
		Constants.program5[1] = getResources().getString(R.string.program5name);
		Constants.program5[2] = getResources().getString(R.string.program5description);
		Constants.program6[1] = getResources().getString(R.string.program6name);
		Constants.program6[2] = getResources().getString(R.string.program6description);
		Constants.program7[1] = getResources().getString(R.string.program7name);
		Constants.program7[2] = getResources().getString(R.string.program7description);
		Constants.program8[1] = getResources().getString(R.string.program8name);
		Constants.program8[2] = getResources().getString(R.string.program8description);
		Constants.program9[1] = getResources().getString(R.string.program9name);
		Constants.program9[2] = getResources().getString(R.string.program9description);
		Constants.program10[1] = getResources().getString(R.string.program10name);
		Constants.program10[2] = getResources().getString(R.string.program10description);
		Constants.program11[1] = getResources().getString(R.string.program11name);
		Constants.program11[2] = getResources().getString(R.string.program11description);
		Constants.program12[1] = getResources().getString(R.string.program12name);
		Constants.program12[2] = getResources().getString(R.string.program12description);
		Constants.program13[1] = getResources().getString(R.string.program13name);
		Constants.program13[2] = getResources().getString(R.string.program13description);
		Constants.program14[1] = getResources().getString(R.string.program14name);
		Constants.program14[2] = getResources().getString(R.string.program14description);
		Constants.program15[1] = getResources().getString(R.string.program15name);
		Constants.program15[2] = getResources().getString(R.string.program15description);
	}
}
