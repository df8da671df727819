/*
 * Implements the shell "test" command: execute parses a test name, options, a script and an
 * optional finally script, then hands them to runTests, which evaluates the script once per cycle
 * through the shell. Per-thread ThreadLocals hold four pieces of state: the stop-on-fail flag, the
 * stack of nested test names (joined with dots into a path), the stack of open result files, and
 * the summary shared by a top-level test and everything nested inside it. Each cycle's outcome
 * goes to the innermost result file, to the shared summary and to the output stream, and a failure
 * travels up as a TestFailure. Only the outermost call prints the summary and the regressions from
 * the execution time log, and it may mail a report.
 */
package arc.shell.test;

import archive.ElapsedTimer;
import archive.ExecutionTimeLog;
import archive.GrowableByteOutputStream;
import archive.PathStack;
import archive.RegressionThresholds;
import archive.ReportMailer;
import archive.SettingsMap;
import archive.ShellCommand;
import archive.TestResultFile;
import archive.TestSummary;
import archive.Time;
import archive.TimeSpan;
import archive.TokenListParser;
import archive.Util;
import arc.config.SimpleConfigParser;
import arc.config.SimpleConfigParser.Requirement;
import arc.shell.Shell;
import arc.utils.DateTime;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

// CLASS TestCmd	/////////////////////////////////////////////////////////////////////////////////////////////////
public final class TestCmd implements ShellCommand
{
	/**
	 * Holds a Boolean per thread. runTests swaps in its own value and restores the previous one on
	 * exit, so a nested test's -onfail setting lasts only while that test runs. An unset value
	 * reads as false.
	 */
	private static ThreadLocal	stopOnFail		= new ThreadLocal();
	/**
	 * Stack of the names of the tests currently running on this thread, outermost at the bottom.
	 * runTests pushes a name at the start of each cycle and popTestName pops it.
	 */
	private static ThreadLocal	testNames		= new ThreadLocal();
	/**
	 * Stack of TestResultFile objects, one pushed per cycle when -record is given. recordOutcome
	 * writes only to the top entry.
	 */
	private static ThreadLocal	outputStacks	= new ThreadLocal();
	
	/**
	 * TestSummary shared by the outermost test and all its nested tests. When this is absent,
	 * runTests treats its call as the top level.
	 */
	private static ThreadLocal	currentResults	= new ThreadLocal();
	
	// ---------------------------------------------------------------------------------------------------------------
	private static boolean replaceStopOnFail(boolean onFail)
	{
		// Reading before setting lets the caller restore exactly the prior state, including the
		// default false when nothing was set.
		boolean previous = isStopOnFail();
		stopOnFail.set(onFail);
		return previous;
	}

	// ---------------------------------------------------------------------------------------------------------------
	private static boolean isStopOnFail()
	{
		// A thread on which nothing was set has stop-on-fail off.
		Boolean onFail = (Boolean)stopOnFail.get();
		if (onFail==null)
		{
			return false;
		}
		return onFail.booleanValue();
	}

	// ---------------------------------------------------------------------------------------------------------------
	public static String formatOutcome(Outcome outcome, int lineNumber, TimeSpan duration,
									   String source, String testName, String reason)
	{
		// Builds lines such as "<now>, [2] Test FAIL, source: s.txt, test: outer.inner, duration:
		// <secs>, reason: x". Callers in this class pass the 1-based cycle number as the bracketed
		// number.
		String formattedOutcome	= DateTime.nowAsString(true) + ", ";
		
		formattedOutcome += "[" + lineNumber + "] Test " + outcome;

		String info = "";
		// Source and test are joined by ", " only when both are present. With neither present,
		// info stays empty.
		if (source!=null || testName!=null)
		{
			if (source!=null)
			{
				info += ("source: " + source);
			}
			if (testName!=null)
			{
				if (source!=null)
				{
					info += (", ");
				}
				info += ("test: " + testName);
			}
		}
		if (info!=null)
		{
			formattedOutcome += (", " + info);
		}
		if (duration!=null)
		{
			// The duration is shown as whatever TimeSpan.totalSeconds returns.
			formattedOutcome +=  ", duration: " + duration.totalSeconds();
		}
		if (reason!=null)
		{
			formattedOutcome += (", " + reason);
		}
		return formattedOutcome;
	}

	// ---------------------------------------------------------------------------------------------------------------
	private static void recordOutcome(Outcome outcome, int lineNumber, TimeSpan duration,
									  String source, String testName, String reason)
	{
		Stack outputs = (Stack)outputStacks.get();
		// When no recording is active (neither this test nor any enclosing test gave -record),
		// nothing is written here. The caller still handles the summary and the console output.
		if (outputs==null || outputs.isEmpty())
		{
			return;
		}
		
		// The entry is read with peek, not pop. It stays until popOutput runs in runTests' finally
		// block, so the file for the innermost running cycle receives the outcome.
		TestResultFile resultFile = (TestResultFile)outputs.peek();
		// PASS increments count and FAIL increments total. The mailed report prints these two
		// fields as the pass and fail figures.
		switch (outcome)
		{
			case PASS:
				resultFile.count++;
				break;
			case FAIL:
				resultFile.total++;
				break;
		}
		resultFile.output.println(formatOutcome(outcome, lineNumber, duration, source, testName, reason));
	}

	// ---------------------------------------------------------------------------------------------------------------
	private static void popOutput()
	{
		Stack outputs = (Stack)outputStacks.get();
		// A missing stack means nothing was pushed on this thread, so there is nothing to pop.
		if (outputs==null)
		{
			return;
		}

		outputs.pop();
		if (outputs.isEmpty())
		{
			// Removing the ThreadLocal once the stack is empty gives the next test on this thread
			// a fresh stack and keeps recordOutcome's null check meaningful.
			outputStacks.remove();
		}
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	public static int testDepth()
	{
		// Depth 1 means only the outermost test is running. runTests uses a depth above 1 to
		// decide whether a continued failure must still propagate to an enclosing test.
		Stack tests = (Stack)testNames.get();
		if (tests==null)
		{
			return 0;
		}
		return tests.size();
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	private static String currentTestPath()
	{
		// Called while the current test's name is on the stack. A Stack iterates bottom to top, so
		// test inner nested in outer yields "outer.inner".
		Stack tests = (Stack)testNames.get();
		if (tests==null)
		{
			return "undefined";
		}
		
		// This stays null only for an empty stack, which popTestName avoids by removing the
		// ThreadLocal once the stack empties.
		String path		= null;
		for (Iterator iter=tests.iterator(); iter.hasNext();)
		{
			String name = (String)iter.next();
			if (path==null)
			{
				path	= name;
			}
			else
			{
				path	= path + "." + name;
			}
		}
		return path;
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	private static void popTestName()
	{
		Stack tests = (Stack)testNames.get();
		if (tests==null)
		{
			return;
		}

		// Must balance the push made at the start of each cycle in runTests; otherwise later paths
		// would carry stale names.
		tests.pop();
		if (tests.isEmpty())
		{
			testNames.remove();
		}
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	@Override
	public final void printHelp(PrintStream output)
	{
		// Keep this usage text in step with the option parsing in execute.
		output.println("Execute a test case. Test cases may be nested. Will implicitly PASS unless 'fail' command is called.");
		output.println();
		output.println("Usage: 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'");
		output.println();
		output.println("Every test has a name, and nested tests will be recorded using names qualified by the parent"
				    	+ " test(s) names.");
		output.println("For clarity and traceability, test names should be unique for any given test level.");
		output.println();
		output.println("Once a test calls 'fail' no further part of that test case will execute.");
		output.println();
		output.println("Options:");
		output.println();
		output.println("   -cycles          The number of times to run the test block. Defaults to 1.");
		output.println();
		output.println("   -mail            Configuration file is specified, then results will be e-mailed to the designated"
							+ " recipients.");
		output.println();
		output.println("   -onfail          Determines what happens when a test fails. If 'stop', then abort further test"
							+ " execution, and if 'continue'");
		output.println("                    then go the next test. Defaults to 'stop'");
		output.println();
		output.println("   -record          Directory is specified, test results are recorded for regression analysis.");
		output.println();
		output.println("   -ra-average-max  The maximum number of previous execution times to average for regression comparison."
							+ " Defaults to 10.");
		output.println();
		output.println("   -ra-min-delta    The miminum differnce in execution time to trigger regression reporting (smaller numbers are");
		output.println("                    considered inaccurate. Defaults to 0.01 seconds");
		output.println();
		output.println("   -ra-min-ratio    The miminum ratio in execution time to trigger regression reporting. Defaults to 0.1 (10%)");
		output.println();
		output.println("If provided, the finally block will be called if the test passes or fails. This is a good place to put cleanup");
		output.println("code.");
		output.println();
		output.println("If the -mail configuration file is specified, then results will be e-mailed to the designated recipients.");
		output.println();
		output.println("The mail configuration file has the following format:");
		output.println();
		output.println("   Lines started with # are comments");
		output.println();
		output.println("   A set of key/value pairs, one per line, of the form: key=value");
		output.println();
		output.println("   The following mail configuration (keys) are supported:");
		output.println();
		output.println("     mail.to         - A set of mail recipients, separated by semi-colons");
		output.println("     mail.from       - The return/sender address");
		output.println();
		output.println("     mail.smtp.host  - The IP/host name of a mail server");
		output.println("     mail.smtp.port  - The port number for the mail server");
		output.println("     mail.smtp.ssl   - If true, then use SSL. Defaults to false");
		output.println("     mail.smtp.tls   - If true, then use TLS. Defaults to false");
		output.println();
		output.println("     mail.user       - The user to connect, if any, to the (secure) mail server");
		output.println("     mail.password   - Password, if any, for the specified user");
		output.println();
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	@Override
	@SneakyThrows
	public final String execute(Shell shell, String commandName, String[] args, PrintStream output)
	{
		// A name and a script are the minimum, for example {"t1", "{...}"}. Throwing a checked
		// Exception from a method with no throws clause relies on @SneakyThrows.
		if (args==null || args.length < 2)
		{
			throw new Exception("Invalid number of arguments. Expected 'test name ?-cycles=nb?"
								+ " ?-onfail=stop|continue? ?-record=directoryName?"
								+ " ?-mail=mailConfigFile?"
								+ " ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'");
		}
		
		int			a			= 0;
		// The first argument is always the name. Options follow it and must come before the
		// script.
		String		testName	= args[a++];
		int			cycles		= 1;
		// Starts from the enclosing test's setting, so a nested test without -onfail inherits it.
		boolean		stopOnFail	= isStopOnFail();
		File		record		= null;
		RegressionThresholds	reportThresholds	= null;
		ReportMailer			reportMailer		= null;
		
		// Options are recognised only by a leading '-'. The first argument that does not start
		// with '-' is taken as the script.
		while (a < args.length && args[a].charAt(0)=='-')
		{
			String token	= args[a];
			a++;
			
			if (token.length()==1)
			{
				throw new RuntimeException(
						String.format("'-' must be followed by the option name for command '%s'.", commandName));
			}
			
			// Requires at least one character after '='. "-cycles=" has length 8 and split 7,
			// which exceeds 6, so it is rejected. "-cycles=3" has length 9 and split 7, which does
			// not exceed 7, so it passes.
			int split = token.indexOf('=');
			if ( (split < 0)  ||  (split > (token.length()-2)) )
			{
				throw new Exception("Missing value for option: expected -opt=value: " + token);
			}
			// The option excludes the leading '-', so "-onfail=stop" gives option "onfail" and
			// value "stop".
			String option	= token.substring(1, split);
			String value	= token.substring(split + 1);
			
			// cycles, onfail, record and mail match case-insensitively; the ra- options match only
			// in lower case.
			if (option.equalsIgnoreCase("cycles"))
			{
				try
				{
					// There is no range check: zero or a negative number makes the loop in
					// runTests run no cycles.
					cycles	= Integer.parseInt(value);
				}
				catch (Throwable t)
				{
					throw new Exception("Invalid value for cycles: " + value + "': Usage: 'test name"
										+ " ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName?"
										+ " ?-mail=mailConfigFile?"
										+ " ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb?"
										+ " { script } ?finally { script }?" + "'");
				}
			}
			else if (option.equalsIgnoreCase("onfail"))
			{
				if (value.equalsIgnoreCase("stop"))
				{
					stopOnFail	= true;
				}
				else if (value.equalsIgnoreCase("continue"))
				{
					stopOnFail	= false;
				}
				else
				{
					throw new Exception("Invalid option '" + option + "': Usage: 'test name ?-cycles=nb?"
										+ " ?-onfail=stop|continue? ?-record=directoryName?"
										+ " ?-mail=mailConfigFile?"
										+ " ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb?"
										+ " { script } ?finally { script }?" + "'");
				}
			}
			else if (option.equalsIgnoreCase("record"))
			{
				// A path that does not exist yet is accepted; only an existing regular file is
				// rejected.
				record	= new File(value);
				if (record.exists() && record.isFile())
				{
					throw new Exception("Test -record must specify a directory, not a file");
				}
				// Recording creates default thresholds if no ra- option came earlier. A later ra-
				// option then updates that same object.
				if (reportThresholds==null)
				{
					reportThresholds	= new RegressionThresholds();
				}
			}
			else if (option.equals("ra-min-ratio"))
			{
				if (reportThresholds==null)
				{
					reportThresholds	= new RegressionThresholds();
				}
				try
				{
					// For example, -ra-min-ratio=0.1 means a 10% change, as the help text puts it.
					reportThresholds.relativeThreshold	= Double.parseDouble(value);
				}
				catch (Throwable t)
				{
					throw new Exception("-ra-min-ratio must be a real number, found: " + value);
				}
			}
			else if (option.equals("ra-min-delta"))
			{
				if (reportThresholds==null)
				{
					reportThresholds	= new RegressionThresholds();
				}
				try
				{
					reportThresholds.absoluteThreshold	= Double.parseDouble(value);
				}
				catch (Throwable t)
				{
					throw new Exception("-ra-min-delta must be a real number, found: " + value);
				}
			}
			else if (option.equals("ra-average-max"))
			{
				if (reportThresholds==null)
				{
					reportThresholds	= new RegressionThresholds();
				}
				try
				{
					reportThresholds.windowSize	= Integer.parseInt(value);
				}
				catch (Throwable t)
				{
					throw new Exception("-ra-average-max must be a number, found: " + value);
				}
			}
			else if (option.equalsIgnoreCase("mail"))
			{
				// The file must exist before it is parsed. Parse errors come from
				// SimpleConfigParser.parseFile.
				File mailConfig = new File(value);
				if (!mailConfig.exists())
				{
					throw new Exception("Test -mail must specify a mail configuration file: file not found: " + mailConfig);
				}
				reportMailer = new ReportMailer();

				SimpleConfigParser parser	= new SimpleConfigParser();
				// mail.to is split on ';' into a list of strings. mail.to, mail.from, the host and
				// the port are declared MANDATORY.
				parser.declareWithTypeAndRequirement("mail.to", new TokenListParser(";", SimpleConfigParser.STRING_TYPE),
													 Requirement.MANDATORY);
				parser.declareWithRequirement("mail.from", Requirement.MANDATORY);

				parser.declareWithRequirement("mail.smtp.host", Requirement.MANDATORY);
				parser.declareWithTypeAndRequirement("mail.smtp.port", SimpleConfigParser.POSITIVE_INT_TYPE,
													 Requirement.MANDATORY);
				parser.declareWithType("mail.smtp.ssl", SimpleConfigParser.OBJECT_TYPE);
				parser.declareWithType("mail.smtp.tls", SimpleConfigParser.OBJECT_TYPE);

				parser.declare("mail.user");
				parser.declare("mail.password");

				SettingsMap settings = parser.parseFile(mailConfig);

				java.util.List	to		= (java.util.List)settings.values.get("mail.to");
				if (to!=null)
				{
					// Need to send out mail!
				}

				String	from		= settings.getString("mail.from");
				String	smtpHost	= settings.getString("mail.smtp.host");
				
				Number	portI		= (Number)settings.values.get("mail.smtp.port");
				// The port was declared as a positive int, so intValue gives the configured port
				// number.
				int		smtpPort	= (portI==null) ? null : portI.intValue();
				// ssl and tls fall back to false when the key is absent.
				boolean	smtpSSL		= settings.getBoolean("mail.smtp.ssl", false);
				boolean	smtpTLS		= settings.getBoolean("mail.smtp.tls", false);

				String	smtpUser	= settings.getString("mail.user");
				String	smtpPassword= settings.getString("mail.password");

				// Configure the mail account
				reportMailer.mailer.m_account.setHost(smtpHost);
				// The parsed host, port, security flags and credentials go directly into the
				// mailer's account.
				reportMailer.mailer.m_account.setPort(smtpPort);
				reportMailer.mailer.m_account.setUseSsl(smtpSSL);
				reportMailer.mailer.m_account.setTls(smtpTLS);
				reportMailer.mailer.m_account.setCredentials(smtpUser, smtpPassword);
			}
			else
			{
				throw new Exception("Invalid option '" + option + "': Usage: 'test name ?-cycles=nb?"
									+ " ?-onfail=stop|continue? ?-record=directoryName?"
									+ " ?-mail=mailConfigFile?"
									+ " ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb?"
									+ " { script } ?finally { script }?" + "'");
			}
		}
		
		// The first argument after the options is the test script.
		String	script			= args[a++];
		String	runOnCompletion	= null;
		// Anything after the script must be exactly "finally" followed by one script. For {name,
		// -cycles=2, script, finally, cleanup}, a is 4 after reading "finally", and 4 equals 5-1.
		if (a < args.length)
		{
			String selector	= args[a++];
			
			if (!selector.equals("finally"))
			{
				throw new Exception("Invalid number of arguments. Expected 'test name"
						+  " ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName?"
							+ " ?-mail=mailConfigFile?"
							+ " ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'");
			}
			if (a!=(args.length-1))
			{
				throw new Exception("Invalid number of arguments. Expected 'test name"
						+  " ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName?"
							+ " ?-mail=mailConfigFile?"
							+ " ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'");
			}
			runOnCompletion	= args[a];
		}
		
		String	sourceFile	= null;
		// The source file is the path stack's current path when a stack exists. Otherwise it stays
		// null, and the output omits the source.
		PathStack	inst	= PathStack.getInstance();
		if (inst!=null)
		{
			sourceFile	= inst.currentPath();
		}
		runTests(shell, output, testName, sourceFile, script, runOnCompletion, cycles, stopOnFail, record,
				 reportThresholds, reportMailer);
		// The command returns no value; outcomes are written to output.
		return null;
	}

	// ---------------------------------------------------------------------------------------------------------------
	/** Run a test case (there may be multiple cycles).
	 * 
	 * @param shell A shell used to run the test script.
	 * @param output Where to send test output
	 * @param testName The name of the test to be run
	 * @param script The script to be evaluated for each test cycle
	 * @param runOnCompletion A script to execute after each test cycle, whether the test passes or fails
	 * @param cycles The number of times to run the test
	 * @param stopOnFail If true, then test failure will cause an exception to be immediately raised, which will in turn
	 * 					 terminate all further test execution (if any)
	 * @param recordResults If not null, then test results will also be saved into this directory
	 * @param comparisonThresholds If not null, then run-time regressions will be reported based on these thresholds
	 * @param mailer If not null, send the resulting report to the mailer's recipients
	 * @throws TestFailure When stopOnFail is true and a test fails. May also be thrown if stopOnFail is false and
	 * 					   a nested test then stops on fail
	 * @throws IOException When exceptions occur writing test results to the recordResults directory
	 */
	@SuppressWarnings("unchecked")
	private static void runTests(Shell			shell,
								 PrintStream	output,
								 String			testName,
								 String			sourceFile,
								 String			script,
								 String			runOnCompletion,
								 int			cycles,
								 boolean		stopOnFail,
								 File			recordResults,
								 RegressionThresholds	comparisonThresholds,
								 ReportMailer	mailer)
		throws TestFailure, IOException
	{
		// Set before anything else so that the scripts evaluated below, including nested test
		// commands, see this test's stop-on-fail setting. The outer finally restores the previous
		// value even if this call throws.
		boolean		previous	= replaceStopOnFail(stopOnFail);
		try
		{
			// One timestamp per runTests call, shared by every cycle's result file and by the time
			// log entry.
			java.util.Date		time	= Time.currentDate();
			
			boolean			topLevel	= false;
			
			List<TestResultFile>	allResults		= null;
			TestSummary				summary			= (TestSummary)currentResults.get();
			// No summary on this thread means there is no enclosing test. This call then owns the
			// summary and is responsible for printing and clearing it.
			if (summary==null)
			{
				// The summary is created with the top-level cycle count, and nested tests record
				// into this same summary.
				summary				= new TestSummary(cycles);
				currentResults.set(summary);
				
				topLevel			= true;
				// Only the top level collects result files for the mailed report. Nested calls
				// leave allResults null and skip that bookkeeping.
				allResults			= new ArrayList<TestResultFile>();
			}
			
			try
			{
				for (int cycle=0; cycle < cycles; cycle++)
				{
					Stack tests = (Stack)testNames.get();
					if (tests==null)
					{
						tests	= new Stack();
						testNames.set(tests);
					}
					// Pushed once per cycle, not once per call, because the finally below pops it
					// at the end of each cycle before the completion script runs.
					tests.push(testName);
					
					if (recordResults!=null)
					{
						String		testPath	= currentTestPath();
						// Cycle numbers are 1-based in files and messages.
						int cycleNumber = cycle + 1;
						
						Stack cycleResults = (Stack)outputStacks.get();
						if (cycleResults==null)
						{
							cycleResults	= new Stack();
							outputStacks.set(cycleResults);
						}
						// A new result file is made for each cycle, built from the directory, the
						// timestamp, the cycle number and the dotted test path.
						TestResultFile lastUsage = new TestResultFile(recordResults, time, cycleNumber, testPath);
						cycleResults.add(lastUsage);

						// Support de-duping of test results...
						// contains guards against adding the same result file twice to the mailed
						// list.
						if (allResults!=null && !allResults.contains(lastUsage))
						{
							allResults.add(lastUsage);
						}
					}
					
					try
					{
						ElapsedTimer timer = new ElapsedTimer();					
						// The start time is taken from the clock just before evaluation, so the
						// duration covers only the script.
						timer.startTime = Time.currentTimeMillis();
						try
						{
							// If evaluation returns without throwing, the cycle passes; the help
							// text calls this an implicit PASS.
							shell.evalScript(script);
							TimeSpan duration = timer.elapsed();
							
							// The same PASS goes to three places: the innermost result file, the
							// shared summary and this command's output.
							recordOutcome(Outcome.PASS, cycle + 1, duration, sourceFile, currentTestPath(), null);
							summary.record(Outcome.PASS, cycle + 1, duration, sourceFile, currentTestPath(), null);
							output.println(formatOutcome(Outcome.PASS, cycle + 1, duration, sourceFile, currentTestPath(), null));
						}
						catch (Throwable t)
						{
							// evalScript declares nothing, so a failure raised by 'fail' or a nested test is
							// told from any other throwable here.
							if (t instanceof TestFailure)
							{
								TestFailure tf = (TestFailure)t;
								// The duration is measured after the throw, so it runs up to the
								// moment of failure.
								TimeSpan duration = timer.elapsed();
								// Record the error
								recordOutcome(Outcome.FAIL, cycle + 1, duration, sourceFile, currentTestPath(),
											  tf.getReason());
								summary.record(Outcome.FAIL, cycle + 1, duration, sourceFile, currentTestPath(),
											  tf.getReason());
								// The failure is stamped with this test's cycle, source, path and
								// duration, so getMessage gives the full line wherever it is
								// printed. An enclosing runTests that catches it overwrites these
								// values with its own.
								tf.setLine(cycle + 1);
								tf.setSource(sourceFile);
								tf.setTestName(currentTestPath());
								tf.setDuration(duration);

								// Terminate the test
								if (isStopOnFail())
								{
									// With stop-on-fail, the failure is rethrown without being
									// printed, unwinding the remaining cycles and all enclosing
									// tests. The finally blocks still pop the state and run the
									// completion script.
									throw tf;
								}
								// Or, just print the error message (if not already printed - don't re-print stop-on-fail errors)
								tf.printReport(output);
								// In continue mode, a failure inside a nested test is printed here
								// and still rethrown, so the enclosing test records its own FAIL.
								// At depth 1 the loop moves on to the next cycle.
								if (testDepth() > 1)
								{
									throw tf;
								}
							}
							else
							{
								TimeSpan duration = timer.elapsed();
								// Any other throwable, such as a script error, is recorded with
								// its stack trace as the reason.
								String reason = Util.stackTrace(t);
								// Record the throwable
								recordOutcome(Outcome.FAIL, cycle + 1, duration, sourceFile, currentTestPath(),
											  reason);
								summary.record(Outcome.FAIL, cycle + 1, duration, sourceFile, currentTestPath(),
											   reason);
								// The wrapped failure is thrown without the stop-on-fail check, so
								// it leaves the cycle loop and skips this test's remaining cycles.
								throw new TestFailure(reason);
							}
						}
						finally
						{
							if (recordResults!=null)
							{
								// Pops the result file pushed for this cycle, on pass or fail,
								// keeping outputStacks in step with testNames.
								popOutput();
							}
						}
					}
					finally
					{
						// Popped before the completion script, so that script runs under the
						// enclosing test's path.
						popTestName();
						if (runOnCompletion!=null)
						{
							try
							{
								// The completion script runs after every cycle, pass or fail.
								// Anything it throws is swallowed, so it cannot replace the test's
								// own failure.
								shell.evalScript(runOnCompletion);
							}
							catch (Throwable t)
							{
								// Print? Record? What?
							}
						}
					}
				}
			}
			finally
			{
				// Only the outermost call reports, and it does so even while a failure is
				// propagating out.
				if (topLevel)
				{
					// Cleared first so the next top-level test on this thread starts a new
					// summary.
					currentResults.remove();
					output.println();
					summary.printSummary(output, testName);
					
					ExecutionTimeLog	timeLog	= new ExecutionTimeLog(recordResults, testName);
					// Appends this run's summary under the call's start timestamp, then loads the
					// log before printing regressions against comparisonThresholds.
					timeLog.appendReport(summary, time);
					timeLog.load();
					
					output.println();
					output.println();
					timeLog.printRegressions(output, comparisonThresholds);
					
					// Send out the test results
					if (mailer!=null)
					{
						// The report is assembled in memory and sent as one preformatted block
						// wrapped in pre tags.
						GrowableByteOutputStream buffer	= new GrowableByteOutputStream();
						PrintStream				  temp	= new PrintStream(buffer);
						
						temp.println("<pre>");
						{
							temp.println("Test results for test: " + testName);
							temp.println();
							temp.println("Test file: " + sourceFile);
							temp.println();
							summary.printSummary(temp, testName);
							temp.println();
							temp.println();
							timeLog.printRegressions(temp, comparisonThresholds);
							temp.println();
							temp.println();
							temp.println("Output File(s):");
							temp.println("==============");
							temp.println();
							// Lists each distinct result file with its pass and fail counts.
							for (Iterator iter=allResults.iterator();  iter.hasNext();)
							{
								TestResultFile lastUsage = (TestResultFile)iter.next();

								temp.println("  " + lastUsage.file + " [pass: " + lastUsage.count
											 + ", fail: " + lastUsage.total + "]");
							}
						}
						temp.println("</pre>");
						
						// summary.isSuccess decides the outcome, giving a subject such as "Test
						// smoke: FAIL".
						Outcome outcome = (summary.isSuccess() ? Outcome.PASS : Outcome.FAIL);
						mailer.sendReport(outcome, "Test " + testName + ": " + outcome, buffer.decode());
					}
				}
			}
		}
		finally
		{
			// Restores the caller's flag whatever happened, so a sibling test that runs next sees
			// the enclosing setting.
			replaceStopOnFail(previous);
		}
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	/** Outcomes for the "test" class
	 */
	public static enum Outcome
	{
		/**
		 * Passed to the result file, the summary and formatOutcome.
		 */
		PASS,
		FAIL
	}

	// CLASS TestFailure	/////////////////////////////////////////////////////////////////////////////////////////
	/** Used to track a test failure, tied to the statement that generated the failure.
	 *
	 */
	public static class TestFailure extends java.lang.Throwable
	{
		/** Constuctor
		 */
		public TestFailure(String reason)
		{
			// Extends Throwable rather than Exception. The no-argument super call leaves the
			// message text to getMessage below.
			super();
			// The reason is the only field set at construction; runTests fills in the others after
			// catching the failure.
			this.reason			= reason;
		}
		
		// ---------------------------------------------------------------------------------------------------------------
		private String	source;
		private String	testName;
		/**
		 * Holds the cycle number set by runTests, and is zero until then.
		 */
		private int		line;
		
		public final void setLine(int line)
		{
			this.line	= line;
		}
		
		public final void setSource(String source)
		{
			this.source	= source;
		}
		
		public final void setTestName(String testName)
		{
			this.testName	= testName;
		}

		// ---------------------------------------------------------------------------------------------------------------
		private String		reason;
		private TimeSpan	duration;

		/** Get the failure reason
		 */
		public final String getReason()
		{
			return reason;
		}
		
		// ---------------------------------------------------------------------------------------------------------------
		/** Get a description of the failure.
		 * @return A message describing this failure
		 */
		@Override
		public String getMessage()
		{
			// Built on demand, so the message reflects the latest setter calls; for example,
			// "reason: x" is appended after the duration.
			String info = "reason: " + reason;
			return TestCmd.formatOutcome(Outcome.FAIL, line, duration, source, testName, info);
		}
		
		// ---------------------------------------------------------------------------------------------------------------
		public final void printReport(PrintStream output)
		{
				// Printed through getMessage, so the console and other reports share one format.
				output.println(getMessage());
		}

		// ---------------------------------------------------------------------------------------------------------------
		public final void setDuration(TimeSpan duration)
		{
			// runTests sets this to the elapsed time of the failing cycle.
			this.duration	= duration;
		}
	}
}
