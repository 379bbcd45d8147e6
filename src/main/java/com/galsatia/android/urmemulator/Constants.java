/*
 * Gathers the emulator's shared literals in one place: URM opcode letters and separators, integer
 * codes for calculation and service messages, preference keys, user-facing text, and fifteen
 * example programs. Each example is a six-slot String array laid out as programFields names them:
 * tag, name, description, registers, instructions and console output. Registers are stored
 * pipe-separated. Each instruction is pipe-separated from the next, with its opcode and operands
 * joined by '#', so J#1#3#5 reads as J(1,3,5). The class serves only as a namespace, because its
 * constructor throws.
 */
package com.galsatia.android.urmemulator;

public final class Constants {

	/**
	 * Private constructor prevents instantiation
	 * 
	 */
	private Constants() {
		// Throwing, rather than only being private, also stops instantiation from inside the class
		// or through reflection, since any constructor call ends in AssertionError.
		throw new AssertionError();
	}

	// **********
	// Constants
	// **********

	public final static int MINUS_ONE_INTEGER = -1;
	public final static int ZERO_INTEGER = 0;
	public final static int ONE_INTEGER = 1;
	public final static long ZERO_LONG = 0;
	public final static long ONE_LONG = 1;
	public final static String COMMA_STRING = ",";
	public final static String DOUBLE_DOT_FOR_CONCATENATION = ": ";
	public final static String EMPTY_STRING = "";
	public final static String CARDINAL_STRING = "#";
	/**
	 * A plain line break; ProgramAdapter puts it in place of
	 * NEWLINE_INJECTION_PREVENTION_SEPARATOR when it shows a program's name and description.
	 */
	public final static String NEWLINE_SEPARATOR = "\n";
	/**
	 * The pipe separates registers, as in "10|5", and separates instructions inside the stored
	 * program strings; splitting on it as a regex needs DOUBLE_ESCAPED_PIPE_SEPARATOR instead.
	 */
	public final static String PIPE_SEPARATOR = "|";
	public final static String SPACE_STRING = " ";
	/**
	 * The opcode letters follow the standard Unlimited Register Machine set: Z(n) sets Rn to 0,
	 * S(n) adds 1 to Rn, T(m,n) copies Rm into Rn, and J(m,n,q) goes to instruction q when Rm
	 * equals Rn, otherwise to the next instruction.
	 */
	public final static String Z_INSTRUCTION_STRING = "Z";
	public final static String S_INSTRUCTION_STRING = "S";
	public final static String T_INSTRUCTION_STRING = "T";
	public final static String J_INSTRUCTION_STRING = "J";
	/**
	 * Char forms of the same four opcodes, for comparing against a single character rather than a
	 * String.
	 */
	public final static char Z_INSTRUCTION_CHAR = 'Z';
	public final static char S_INSTRUCTION_CHAR = 'S';
	public final static char T_INSTRUCTION_CHAR = 'T';
	public final static char J_INSTRUCTION_CHAR = 'J';
	/**
	 * This name and description fill slots 1 and 2 of LAST_PROGRAM_EXECUTED, whose
	 * LAST_RUN_PROGRAM_TAG makes ProgramAdapter show the icone_vermelho drawable.
	 */
	public static String LAST_EXECUTION_NAME = "Last Execution";
	public static String LAST_EXECUTION_DESCRIPTION = "The URM state after the last executed program";
	/**
	 * Codes 5 to 14 continue the sequence begun by REGISTER_NEW_CLIENT (1), UNREGISTER_CLIENT (2),
	 * START_CALC (3) and CALC_STARTED (4). All fourteen values differ, so a switch on a received
	 * code can tell each one apart.
	 */
	public final static int ANOTHER_STEP_CALCULATED = 5;
	public final static int CALC_DONE = 6;
	public final static int SETUP_UI = 7;
	public final static int HALT = 8;
	public final static int PAUSE = 9;
	public final static int UNPAUSE = 10;
	public final static int SERVICE_PAUSED = 11;
	public final static int SERVICE_UNPAUSED = 12;
	public final static int DO_STEP = 13;
	public final static int SERVICE_NOT_CALCULATING = 14;
	public final static int INITIAL_MAX_DATA_BUFFER_SIZE = 2000;
	public final static int INITIAL_MAX_TEXTVIEW_BUFFER_SIZE = 40;
	public final static String PREVIOUS_CALCULATION_STRING = "previousCalculation";
	/**
	 * These are keys under which state is saved in preferences; changing any of these strings
	 * leaves values stored under the old text unreachable.
	 */
	public final static String IS_NOT_FIRST_RUN = "isntFirstRun";
	public final static String REGISTERS_NAME_FOR_PREFS = "registers";
	public final static String INSTRUCTIONS_NAME_FOR_PREFS = "instructions";
	public final static String CONSOLE_NAME_FOR_PREFS = "console";
	public final static String FILENAME = "programs_file";
	/**
	 * Together with COMMA_STRING and CLOSING_PARENTHESIS, these spell the display form of an
	 * instruction: "J(" + "1" + "," + "3" + "," + "5" + ")" gives J(1,3,5) for the stored J#1#3#5.
	 */
	public final static String Z_INSTRUCTION_OPEN_PARENTHESIS = "Z(";
	public final static String S_INSTRUCTION_OPEN_PARENTHESIS_STRING = "S(";
	public final static String T_INSTRUCTION_OPEN_PARENTHESIS = "T(";
	public final static String J_INSTRUCTION_OPEN_PARENTHESIS_STRING = "J(";
	public final static String CLOSING_PARENTHESIS = ")";
	public final static String INSTRUCTIONS_FROM_UI_PREFS_NAME = "instructionsFromUI";
	public final static String REGISTERS_FROM_UI_PREFS_NAME = "registersFromUI";
	public final static String OUTPUT_CONSOLE_BUFFER_SIZE_PREFS_NAME = "outputConsoleBufferSize";
	/**
	 * This holds the same key text as OUTPUT_CONSOLE_BUFFER_SIZE_PREFS_NAME, so either constant
	 * reads and writes the same stored value.
	 */
	public final static String OUTPUT_CONSOLE_BUFFER_SIZE_FOR_PREFS = "outputConsoleBufferSize";
	public final static String SLEEP_TIME_PREFS_NAME = "sleepTime";
	public final static int STEP_MODE_NORMAL = 0;
	public final static int STEP_MODE_REALTIME = 1;
	public final static String STEP_COUNTER_STRING = "stepCounter";
	public final static String ELAPSED_TIME_STRING = "elapsedTime";
	public final static int REALTIME_THRESHOLD = 50;
	/**
	 * A token that stands for a line break inside a program name or description. ProgramAdapter
	 * replaces each occurrence with NEWLINE_SEPARATOR before display, so user text cannot contain
	 * the token itself without being altered.
	 */
	public final static String NEWLINE_INJECTION_PREVENTION_SEPARATOR = "[$%NEWLINE%$]";
	/**
	 * The message is built from the token, so it always quotes the current value and reads: Sorry
	 * but "[$%NEWLINE%$]" isn't allowed.
	 */
	public final static String TOAST_MESSAGE_NEWLINE_SEPARATOR_FORBIDEN = "Sorry but \""
			+ NEWLINE_INJECTION_PREVENTION_SEPARATOR + "\" isn't allowed";
	/**
	 * Tag values go in slot 0 of a program array; ProgramAdapter matches them case-insensitively
	 * to pick the row icon.
	 */
	public final static String USER_PROGRAM_TAG = "User Program";
	public final static String EXAMPLE_PROGRAM_TAG = "Example_Program";
	public final static String LAST_RUN_PROGRAM_TAG = "Last_Run_Program";
	/**
	 * Each DOUBLE_ESCAPED constant is a backslash followed by the separator. Used as a
	 * java.util.regex pattern, for example with String.split, that form matches the separator
	 * literally. This matters most for the pipe: unescaped, it is an empty alternation and would
	 * split between every character.
	 */
	public final static String DOUBLE_ESCAPED_NEWLINE_SEPARATOR = "\\" + "\n";
	/**
	 * Two escaped newlines in a row, which as a pattern match exactly two consecutive line feeds.
	 */
	public final static String DOUBLE_ESCAPED_DOUBLE_NEWLINE_SEPARATOR = "\\"
			+ "\n" + "\\" + "\n";
	public final static String DOUBLE_ESCAPED_CARDINAL_SEPARATOR = "\\"
			+ CARDINAL_STRING;
	public final static String DOUBLE_ESCAPED_PIPE_SEPARATOR = "\\"
			+ PIPE_SEPARATOR;
	public final static String INSTRUCTION_NUMBER_PREFIX = "I";
	public final static String INSTRUCTION_NUMBER_STRING = "instructionNumber";
	public final static String INSTRUCTION_POINTER_FOR_PREFS = "instructionPointer";
	public final static String WAS_RUNNING_STRING_FOR_PREFS = "wasRunning";
	public final static String STEPS_FOR_ONPAUSE_NAME_FOR_PREFS = "stepsForOnPause";
	public final static String ELAPSEDTIME_FOR_ONPAUSE_NAME_FOR_PREFS = "elapsedTimeForOnPause";
	public final static String STRINGBUILDER_SEPARATOR_LAST_PROGRAM = "&";
	public final static String ARG1_STRING = "arg1";
	public final static String ARG2_STRING = "arg2";
	public final static String ARG3_STRING = "arg3";
	public static String OUTPUT_CONSOLE_STRING = "outputConsole";
	public static String SELECT_TYPE_STRING = "Select type";
	public final static String OUTPUT_CONSOLE_TITLE_FOR_DIALOG = "Output Console";
	public static String HIDE_LAYOUT_BUTTON_NAME = "hide";
	public static String SHOW_LAYOUT_BUTTON_NAME = "show";
	public static String STEP_STRING_FOR_STEPSCOUNTER_TEXTVIEW = "Steps: ";
	public static String TIME_STRING_FOR_ELAPSEDTIME_TEXTVIEW = "Time: ";
	public static String CONTINUE_BUTTON_NAME = "Continue";
	public static String PAUSE_BUTTON_NAME = "Pause";
	public static String RESET_REGISTERS_CONFIRMATION_TITLE = "Reset Registers?";
	public static String RESET_REGISTERS_CONFIRMATION_MESSAGE = "This will reset all registers.";
	public static String RESET_INSTRUCTIONS_CONFIRMATION_TITLE = "Reset Instructions?";
	public static String RESET_INSTRUCTIONS_CONFIRMATION_MESSAGE = "This will reset all instructions.";
	/**
	 * The hint text equals the value every URM register holds before it is set.
	 */
	public final static String REGISTER_HINT_STRING = "0";
	public static String NO_DATA = "No Data";
	public static String OK_STRING = "Ok";
	public static String CANCEL_STRING = "Cancel";
	public static String SAVE_PROGRAM_STRING = "Save program";
	public static String PROGRAM_NEEDS_A_NAME_STRING = "The program needs a name";
	public static String NO_AVAILABLE_DESCRIPTION_STRING = "No available description";
	public static String SAVED_STRING = " saved";
	public static String SET_THE_NAME_STRING = "Set the name";
	public static String REQUIRED_STRING = "Required";
	public static String SET_DESCRIPTION_STRING = "Set the description";
	public static String OPTIONAL_STRING = "Optional";
	public static String SELECT_PROGRAM_STRING = "Select a program";
	public static String PREVIEW_STRING = "Preview";
	public static String DELETE_PROGRAM_CONFIRMATION_TITLE = "Delete program?";
	/**
	 * The message ends in two line breaks, so a program name appended after it starts after a
	 * blank line.
	 */
	public static String DELETE_PROGRAM_CONFIRMATION_MESSAGE = "This will delete:\n\n";
	public static String SET_STEP_RATE_STRING = "Set step rate";
	public static String REALTIME_MODE_PROGRESS_TITLE_STRING = "Realtime Mode";
	public static String REALTIME_MODE_PROGRESS_MESSAGE_STRING = "Please wait while calculating ...";
	public static String SLOW_DOWN_BUTTON_STRING = "Slow Down";
	public static String SLOWING_DOWN_STRING_FOR_TOAST = "Slowing to 10 times per second";
	public static String STILL_REALTIME_MODE_STRING_FOR_TOAST = "Still in Realtime Mode!";
	public static String SELECT_INSTRUCTION_TYPE = "Select Instruction Type";
	public static String INSTRUCTION_STRING_FOR_CONCATENATION = "Instruction ";
	public static String IS_NOT_READY_STRING_FOR_CONCATENATION = " is not ready";
	public static String INVALID_INPUT_FOR_CONCATENATION_STRING = ": Invalid input";
	public final static int REGISTER_NEW_CLIENT = 1;
	public final static int UNREGISTER_CLIENT = 2;
	public final static String REGISTER_NUMBER_STRING = "registerNumber";
	public final static String REGISTER_VALUE_STRING = "registerValue";
	public final static String MESSAGE_FOR_NOTIFICATION = "Working ...";
	public final static String TITLE_FOR_NOTIFICATION = "URM";
	public final static String EMPTY_EDITTEXT_STRING = "e";
	/**
	 * Each unit suffix carries a trailing space, so appending value and unit in turn yields, for
	 * example, 1h 2m 3s 40ms with no extra spacing logic.
	 */
	public final static String HOURS_STRING = "h ";
	public final static String MINUTES_STRING = "m ";
	public final static String SECONDS_STRING = "s ";
	public final static String MILLISECONDS_STRING = "ms ";
	public final static String NO_SAVED_OUTPUT = "no saved output";
	public final static String NOTHIG_IN_MEMORY_STRING = "nothing in memory";
	/**
	 * Prefix for register labels, giving R1, R2 and so on, as the example descriptions use them.
	 */
	public final static String UPPER_CASE_R_STRING = "R";
	public static String PREFERENCES_NAME = "preferences";
	public static final int START_CALC = 3;
	public static final int CALC_STARTED = 4;
	// placeholder entry for the last executed program
	public static String[] LAST_PROGRAM_EXECUTED = { LAST_RUN_PROGRAM_TAG,
			LAST_EXECUTION_NAME, LAST_EXECUTION_DESCRIPTION, "No saved registers",
			"No saved instructions", NO_SAVED_OUTPUT,
			"No elapsed time recorded", "No steps counted" };
	public final static String STRING_WITH_EMPTY_TEXT = "empty";

	/**
	 * There is one label per slot of an example program array, in the same order.
	 * LAST_PROGRAM_EXECUTED adds two more slots, elapsed time and step count, after these six. As
	 * a worked case, take program1 (max) with registers 10|5 under standard URM rules. R3 counts
	 * up from 0, and instruction 2, J(2,3,6), fires when R3 reaches 5 and jumps past the five
	 * instructions, leaving R1 at 10. Had R3 met R1 first, instruction 5, T(2,1), would copy R2
	 * into R1.
	 */
	public static final String[] programFields = { "[$Tag$]", "[$Name$]",
			"[$Description$]", "[$Registers$]", "[$Instructions$]",
			"[$Console Output$]" };
	// max
	public static final String program1[] = {
		EXAMPLE_PROGRAM_TAG,
		"max(x,y) = if x >= y, x, otherwise y",
		"If R1 is larger or equal to R2, R1's value will be outputed into R1, otherwise R2's value will be outputed into R1",
		"10|5",
		J_INSTRUCTION_STRING + CARDINAL_STRING + "1" + CARDINAL_STRING + "3"
				+ CARDINAL_STRING + "5" + PIPE_SEPARATOR + J_INSTRUCTION_STRING
				+ CARDINAL_STRING + "2" + CARDINAL_STRING + "3" + CARDINAL_STRING
				+ "6" + PIPE_SEPARATOR + S_INSTRUCTION_STRING + CARDINAL_STRING
				+ "3" + PIPE_SEPARATOR + J_INSTRUCTION_STRING + CARDINAL_STRING
				+ "1" + CARDINAL_STRING + "1" + CARDINAL_STRING + "1"
				+ PIPE_SEPARATOR + T_INSTRUCTION_STRING + CARDINAL_STRING + "2"
				+ CARDINAL_STRING + "1", NO_SAVED_OUTPUT };
	
	// min
	public static final String program2[] = {
			EXAMPLE_PROGRAM_TAG,
			"min(x,y) = x <= y, x, otherwise y",
			"If R1 is less or equal to R2, R1's value will be outputed into R1, otherwise R2's value will be outputed into R1",
			"10|5",
			"J#1#3#5|J#2#3#6|S#3|J#1#1#1|J#2#2#7|T#2#1", NO_SAVED_OUTPUT };
	
	// modulus of the difference
	public static final String program3[] = {
		EXAMPLE_PROGRAM_TAG,
		"f(x,y) = |x-y|",
		"The result of |x-y| (modulus of the subtraction) will be outputed into R1",
		"15|3",
		"J#1#3#5|J#2#3#11|S#3|J#1#1#1|J#2#3#9|S#3|S#4|J#1#1#5|T#4#1|J#1#1#15|J#1#3#9|S#3|S#4|J#1#1#11",
		NO_SAVED_OUTPUT };
	
	// remainder
	public static final String program4[] = {
		EXAMPLE_PROGRAM_TAG,
		"remainder(x,y) = remainder of the division of x by y (remainder(X,0)=x)",
		"The remainder of the division of R1 by R2 will be outputed into R1",
		"10|5",
		"J#2#3#10|J#2#3#7|J#1#4#9|S#3|S#4|J#1#1#2|Z#3|J#1#1#3|T#3#1",
		NO_SAVED_OUTPUT };
	
	// quocient
	public static final String program5[] = {
		EXAMPLE_PROGRAM_TAG,
		"quocient(x,y) = quotient of the division of x by y (quotient(X,0)=0)",
		"The quocient of the division of x by y will be outputed into R1",
		"10|5",
		"J#2#3#11|J#1#3#10|J#2#4#7|S#3|S#4|J#1#1#2|Z#4|S#5|J#1#1#2|J#2#4#13|T#5#1|J#1#1#15|S#5|J#1#1#11",
		NO_SAVED_OUTPUT };
	
	// factorial
	public static final String program6[] = {
		EXAMPLE_PROGRAM_TAG,
		"factorial(x) = x!",
		"Factorial from input placed in R1 will be outputed into R1",
		"3",
		"J#1#2#18|S#2|S#4|S#6|J#1#4#20|J#4#5#14|J#2#3#11|S#3|S#6|J#1#1#7|Z#3|S#5|J#1#1#6|T#6#2|S#4|Z#5|J#1#1#5|S#1|J#1#1#21|T#2#1",
		NO_SAVED_OUTPUT };
	
	// power x^y
	public static final String program7[] = {
		EXAMPLE_PROGRAM_TAG,
		"power(x,y) = power x^y",
		"R1 is the input for the base and R2 is the input for the exponent. The result will be outputed in R1",
		"3|2",
		"J#2#3#22|J#1#3#24|S#5|J#2#5#24|T#1#3|J#2#5#20|J#1#4#15|J#3#6#12|S#7|S#6|J#1#1#8|S#4|Z#6|J#1#1#7|T#7#3|Z#7|Z#4|S#5|J#1#1#6|T#3#1|J#1#1#24|Z#1|S#1",
		NO_SAVED_OUTPUT };
	
	// number of divisors of x (divisors(0)=1)
	public static final String program8[] = {
		EXAMPLE_PROGRAM_TAG,
		"divisors(x) = number of divisors of x (divisors(0)=1)",
		"The number of divisors of R1, will be outputed into R1",
		"14",
		"J#1#2#20|S#2|S#3|J#1#2#20|J#1#2#23|J#1#4#13|J#2#5#11|S#4|S#5|J#1#1#6|Z#5|J#1#1#6|J#2#5#18|Z#4|Z#5|S#2|J#1#1#5|S#3|J#1#1#14|Z#1|S#1|J#1#1#24|T#3#1",
		NO_SAVED_OUTPUT };
	
	// product
	public static final String program9[] = {
		EXAMPLE_PROGRAM_TAG,
		"product(x,y) = x * y",
		"R1 is multiplied by R2, and the result will be outputed into R1",
		"5|4",
		"J#2#4#9|J#1#3#6|S#3|S#5|J#1#1#2|Z#3|S#4|J#1#1#1|T#5#1",
		NO_SAVED_OUTPUT };
	
	// isPerfectCube(x) = 1 if x is a perfect cube, otherwise 0
	public static final String program10[] = {
			EXAMPLE_PROGRAM_TAG,
			"isPerfectCube(x) = 1 if x is a perfect cube, otherwise 0",
			"If the input on R1 is a perfect cube, then a 1 will be outputed into R1, otherwise it will be ouputed a 0 into R1",
			"8",
			"J#1#2#27|S#2|J#2#5#18|J#2#4#15|J#2#3#12|J#1#6#10|S#3|S#6|J#1#1#3|Z#1|J#1#1#27|Z#3|S#4|J#1#1#3|Z#4|S#5|J#1#1#3|J#1#6#24|Z#3|Z#4|Z#5|Z#6|J#1#1#2|Z#1|S#1",
			NO_SAVED_OUTPUT }; 
	
	/**
	 * In isEvenNumber, R2 climbs by one while instructions 1 and 3 take turns comparing it with
	 * R1, so an even R1 is matched at instruction 1 and an odd one at instruction 3. For input 12,
	 * instruction 1 matches when R2 reaches 12 and jumps to 6; S(3) makes R3 1, and T(3,1) writes
	 * 1 into R1. For input 3, instruction 3 matches and jumps straight to 7, copying R3's 0 into
	 * R1. Input 0 matches at once and gives 1.
	 */
	public static final String program11[] = {
		EXAMPLE_PROGRAM_TAG,
		"isEvenNumber(x) = 1 if x is an even number, otherwise 0",
		"If the input on R1 is an even number, then a 1 will be outputed into R1, otherwise it will be ouputed a 0 into R1",
		"12",
		"J#1#2#6|S#2|J#1#2#7|S#2|J#1#1#1|S#3|T#3#1",
		NO_SAVED_OUTPUT }; 
	
	// isDivisibleBy3(x) = 1 if x is divisible by 3, otherwise 0
	public static final String program12[] = {
			EXAMPLE_PROGRAM_TAG,
			"isDivisibleBy3(x) = 1 if x is divisible by 3, otherwise 0",
			"If the input on R1 is divisible by 3, then a 1 will be outputed into R1, otherwise it will be ouputed a 0 into R1",
			"15",
			"J#1#2#16|S#2|S#2|S#2|J#1#3#12|J#2#4#10#|S#3|S#4|J#1#1#5|Z#4|J#1#1#5|J#2#4#15|Z#1|J#1#1#17|Z#1|S#1",
			NO_SAVED_OUTPUT }; 		
	
	// x divides y = 1 if y is divisible by x, otherwise 0; 0 divides 0, if y isn't 0 then 0 doesn't divide y
	public static final String program13[] = {
			EXAMPLE_PROGRAM_TAG,
			"x divides y = 1 if x is divisible by 3, otherwise 0; 0 divides 0, if y isn't 0 then 0 doesn't divide y",
			"If the input on R1 is divisible by the input on R2, then a 1 will be outputed into R1, otherwise it will be ouputed a 0 into R1",
			"4|20",
			"J#2#3#13|J#1#3#11|J#2#3#10|J#1#4#8|S#3|S#4|J#1#1#3|Z#4|J#1#1#3|J#1#4#13|Z#1|J#1#1#15|Z#1|S#1",
			NO_SAVED_OUTPUT };
	
	// isPerfectSquare(x) = 1 if x is a perfect square, otherwise 0
	public static final String program14[] = {
			EXAMPLE_PROGRAM_TAG,
			"isPerfectSquare(x) = 1 if x is a perfect square, otherwise 0",
			"If the input on R1 is a perfect square, then a 1 will be outputed into R1, otherwise it will be ouputed a 0 into R1",
			"36",
			"J#1#2#21|S#2|J#2#5#14|J#2#4#11|J#1#3#9|S#3|S#4|J#1#1#3|Z#1|J#1#1#21|S#5|Z#4|J#1#1#3|J#1#3#19|Z#3|Z#4|Z#5|J#1#1#2|Z#1|S#1",
			NO_SAVED_OUTPUT }; 		
	
	// isPrime(x) = 1 if x is a prime number, otherwise 0
	public static final String program15[] = {
			EXAMPLE_PROGRAM_TAG,
			"isPrime(x) = 1 if x is a prime number, otherwise 0",
			"If the input on R1 is a prime number, then a 1 will be outputed into R1, otherwise it will be ouputed a 0 into R1",
			"5",
			"J#1#2#18|S#2|J#1#2#18|S#2|J#1#2#20|J#1#3#13|J#2#4#11|S#3|S#4|J#1#1#5|Z#4|J#1#1#5|J#2#4#18|Z#3|Z#4|S#2|J#1#1#5|Z#1|J#1#1#23|Z#1|S#1",
			NO_SAVED_OUTPUT }; 				

}
