package com.ibm.esa.connectivityverification;

/**
 * Used for command-line processing.
 * 
 * Has four constructional parameters: the program name (for use with the
 * Usage method), the arguments, the supported options and a usage explanation.
 * 
 * The getopt method parses the input and returns either -1 on end of input or
 * the individual flag character (the char code value).
 * 
 * If a flag requires a parameter, the getOptArg gets that value.
 * 
 * The requiresParameter requires you to pass in a character rather than a
 * string.
 * 
 */
public class GetOpt {

	private int index = 0;

	private String program;

	private String[] args;

	private String options;

	private String usageExplanation;

	/**
	 * Verifies command line input.
	 * 
	 * @param program
	 *            The name of the program to display in the usage message
	 * @param args
	 *            command-line arguments to parse
	 * @param options
	 *            string containing the sequential options supported by the
	 *            program
	 * @param usageExplanation
	 *            text printed after the usage line
	 */
	public GetOpt(String program, String[] args, String options,
			String usageExplanation) {
		this.program = program;
		this.args = args;
		this.options = options;
		this.usageExplanation = usageExplanation;
		this.parse();
	}

	/**
	 * Runs from the constructor. Any bad argument calls Usage, which exits, so a constructed
	 * GetOpt holds only single-letter legal flags, and each flag that takes a parameter is
	 * followed by a value not starting with "-".
	 */
	private void parse() {
		for (int i = 0; i < args.length; i++) {
			if (!args[i].startsWith("-")) {
				Usage(Messages.sprintf(Messages.GetOpt_unrec_param, args[i]));
			}

			// Rejects "-ab" (flags cannot be combined) and a bare "-". This also guarantees
			// charAt(1) in legalFlag exists.
			if (args[i].substring(1).length() != 1) {
				Usage(Messages.sprintf(Messages.GetOpt_uncomb_flags, args[i]));
			}

			if (!legalFlag(args[i])) {
				Usage(Messages.sprintf(Messages.GetOpt_unrec_flag, args[i]));
			}

			if (requiresParameter(args[i])) {
				// verify we have enough arguments
				if (i >= args.length - 1)
					Usage(Messages
							.sprintf(Messages.GetOpt_missing_param, args[i]));

				// verify the parameter doesn't start with a hyphen
				if (args[i + 1].startsWith("-"))
					Usage(Messages.sprintf(Messages.GetOpt_missing_param_2,
							args[i]));
				// Steps over the parameter so it is not checked as a flag.
				i++;
			}
		}
	}

	private boolean legalFlag(String arg) {
		char flag = arg.charAt(1);
		char[] allOptions = options.toCharArray();

		for (int i = 0; i < allOptions.length; i++) {

			if (flag == allOptions[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the given flag requires a parameter.
	 * 
	 * @param flag
	 *            The flag to check
	 * @return true if the flag requires a parameter.
	 * @see #requiresParameter(String)
	 */
	public boolean requiresParameter(char flag) {
		String arg = new String(new char[] { '-', flag });
		return requiresParameter(arg);
	}

	private boolean requiresParameter(String arg) {
		char[] allOptions = options.toCharArray();
		char flag = arg.charAt(1);

		for (int i = 0; i < allOptions.length; i++) {

			if (flag == allOptions[i]) {
				// A flag takes a parameter when ':' follows it in the options string. For example,
				// "d:cv" makes -d take a value. The bound check keeps a last-position flag from
				// reading past the array.
				if (i < allOptions.length - 1 && allOptions[i + 1] == ':') {
					return true;
				}
			}
		}
		return false;
	}

	public int getopt() {
		if (index >= args.length) {
			return -1;
		} else {
			// Does not skip a flag's value. After a flag that requires a parameter, the caller
			// must call getOptArg, or the value is returned as the next flag.
			return args[index++].substring(1).charAt(0);
		}
	}

	public String getOptArg() {
		// Checks the argument getopt just returned; index already points at its value.
		if (index < 1 || !requiresParameter(args[index - 1])) {
			Usage(Messages.sprintf(Messages.GetOpt_no_param_for_flag,
					args[index - 1]));
		}

		return args[index++];
	}

	public void Usage(String msg) {
		StringBuffer usageLine = new StringBuffer();
		char[] allOptions = options.toCharArray();

		usageLine.append(Messages.sprintf(Messages.GetOpt_usage_msg, program));

		// ':' markers are parameter marks, not flags, so they are left out of the usage line.
		for (int i = 0; i < allOptions.length; i++) {
			if (allOptions[i] != ':') {
				String dashFlag = new String(new char[] { '-', allOptions[i] });
				if (requiresParameter(dashFlag)) {
					usageLine.append(dashFlag + Messages.GetOpt_option);
				} else {
					usageLine.append(dashFlag + Messages.GetOpt_one_blank);
				}
			}
		}

		System.err.println(msg);
		System.err.println(usageLine.toString());
		System.err.println(this.usageExplanation);
		// Usage never returns; every parse error ends the process with status 1.
		System.exit(1);
	}
}
