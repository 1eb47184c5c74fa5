/*
 * Holds every user-visible message as a public static String field with a built-in English
 * default, and on class load replaces those defaults with values from a locale-specific properties
 * resource. Loading runs setLocale, then initializeMessages, which fills the shared messages
 * Properties, then copyPropertiesToFields, which uses reflection to write each property whose key
 * equals a field name into that field. Fields that are transient or final are left alone. sprintf
 * does the only placeholder substitution, and main prints each field beside its file value so a
 * translation can be compared with the defaults.
 */
package com.ibm.esa.connectivityverification;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Formatter;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.DataFormatException;

/**
 * This class is used to read the external property value for localization.
 * 
 */
public class Messages {

	/**
	 * Being final and transient, neither this nor messages below is overwritten from the
	 * properties file.
	 */
	private static final transient String BUNDLE_NAME = "messages";

	/**
	 * Holds the properties most recently loaded by initializeMessages; main passes it to
	 * dumpFields.
	 */
	static transient Properties messages;

	/**
	 * Each of these fields holds default text, and its exact name is the key looked up in the
	 * properties file, so renaming a field also means renaming its key.
	 */
	public static String GetOpt_missing_param = "Parameter not supplied for flag {0}";
	public static String GetOpt_missing_param_2 = "Parameter for {0} is missing";
	public static String GetOpt_no_param_for_flag = "Requesting parameter for a flag that doesn't require one: {0}";
	public static String GetOpt_one_blank = " ";
	public static String GetOpt_option = " option ";
	public static String GetOpt_uncomb_flags = "Flags cannot be combined: {0}";
	public static String GetOpt_unrec_flag = "Unrecognized flag: {0}";
	public static String GetOpt_unrec_param = "Unrecognized parameter: {0}";
	public static String GetOpt_usage_msg = "Usage: {0} ";
	/**
	 * Formatter pattern for ServiceProvider rows: four string columns, the first three
	 * left-justified in widths 20, 28 and 15, the last right-justified in width 3.
	 */
	public static String ServiceProvider_output_format_string = "%1$-20s  %2$-28s  %3$-15s  %4$3s";
	public static String VerifyConnectivity_colon = ": ";
	public static String VerifyConnectivity_cv_test_results = "Connectivity Verification Test Results: {0}";
	public static String VerifyConnectivity_dashaOption = "-a is used for AIX systems";
	public static String VerifyConnectivity_dashbOption = "-b makes the connectivity test brief, listing only failures and summary status";
	public static String VerifyConnectivity_dashcDefault = "-c is used for console mode (default)";
	public static String VerifyConnectivity_dashcOption = "-c must be specified for use from the command line";
	public static String VerifyConnectivity_dashdOption = "-d rootDirectory specifies the location of the ECC property files (required)";
	public static String VerifyConnectivity_dasheOption = "-e specifies the locale (e.g., en_US)";
	public static String VerifyConnectivity_dashfOption = "-f specifies a file containing the list of connections to verify";
	public static String VerifyConnectivity_dashlOption = "-l lists connections to verify (altered by -a and -w)";
	public static String VerifyConnectivity_dashpOption = "-p lists connect point details (IP, hostname, port)";
	public static String VerifyConnectivity_dashqOption = "-q disables console output";
	public static String VerifyConnectivity_dashtOption = "-t tests connectivity for each connect point";
	public static String VerifyConnectivity_dashvOption = "-v is verbose mode (default)";
	public static String VerifyConnectivity_dashwOption = "-w is used for Windows systems";
	public static String VerifyConnectivity_destination_failed = "Destination {0} failed with exception\n";
	public static String VerifyConnectivity_emptyString = "";
	public static String VerifyConnectivity_failed = "failed";
	public static String VerifyConnectivity_failure_message = "failure  {0}";
	public static String VerifyConnectivity_fileNotFound = "File {0} not found";
	public static String VerifyConnectivity_newline = "\n";
	public static String VerifyConnectivity_noRootSpecified = "Root Directory not specified (-d)";
	public static String VerifyConnectivity_oneblank = "\b";
	public static String VerifyConnectivity_performing_CV = "Performing Connectivity Verification Test";
	public static String VerifyConnectivity_stringWithNewline = "{0}\n";
	public static String VerifyConnectivity_succeeded = "succeeded";
	public static String VerifyConnectivity_success_message = "success  {0}";
	public static String VerifyConnectivity_summaryOfFailures = "{0} failures";
	public static String VerifyConnectivity_summaryOfSuccesses = "{0} successes";
	public static String VerifyConnectivity_Recommended_Action = "Test failures indicate some problem with connectivity. You may want to check that the appropriate firewall rules and/or credentials are in place to allow HTTP and HTTPS traffic from this system to reach the internet.";

	static {
		try {
			// Runs once when the class is first used, so other classes see localized text on their
			// first read of a field; on failure, fields not yet assigned keep their defaults.
			setLocale(Locale.getDefault());
		} catch (Exception e) {
			// keep the built-in default messages
		}
	}

	private Messages() {
	}

	public static void setLocale(String localeName) throws Exception {
		// Splits at the first underscore: "en_US" gives language "en" and country "US"; with no
		// underscore indexOf returns -1 and substring throws.
		int i = localeName.indexOf('_');
		String language = localeName.substring(0, i);
		String country = localeName.substring(i + 1);
		setLocale(new Locale(language, country));
	}

	private static void setLocale(Locale locale) throws Exception {
		initializeMessages(locale);
	}

	private static String bundleFilename(Locale locale) {
		// For language "en" and country "US" this yields
		// "com/ibm/esa/connectivityverification/messages_en_US.properties"; a locale with no
		// country gives "messages_en_.properties".
		String filename = BUNDLE_NAME + "_" + locale.getLanguage() + "_"
				+ locale.getCountry() + ".properties";
		filename = "com/ibm/esa/connectivityverification/" + filename;
		return filename;
	}

	private static void initializeMessages(Locale locale)
			throws DataFormatException, Exception {

		String filename = "";
		// A fresh Properties replaces the earlier one so keys from a previous locale do not
		// linger.
		messages = new Properties();
		try {
			// first attempt to use properties based on the locale
			filename = bundleFilename(locale);
			// getResourceAsStream returns null for a missing resource, and load then throws, which
			// sends control to the fallback below.
			InputStream in = Messages.class.getClassLoader()
					.getResourceAsStream(filename);

			messages.load(in);
			in.close();

		} catch (Exception e) {
			// since we can't find that file, a default is provided
			filename = BUNDLE_NAME + ".properties";
			// The fallback name has no package path, so it is looked up at the root of the
			// classpath.
			InputStream in = Messages.class.getClassLoader()
					.getResourceAsStream(filename);

			try {
				messages.load(in);
				in.close();
			} catch (Exception e2) {
				// do nothing here, will throw an error below
			}
		}

		// Runs even when neither resource loaded; then every lookup returns null and setField
		// throws for the first field it reaches, and since getDeclaredFields has no fixed order,
		// which fields were already set is not fixed either.
		copyPropertiesToFields(messages);
	}

	private static void copyPropertiesToFields(Properties fileProps)
			throws DataFormatException, Exception {
		Field[] f = Messages.class.getDeclaredFields();
		for (int i = 0; i < f.length; i++) {
			if (!skippedField(f[i])) {
				String fieldName = f[i].getName();
				String fileValue = fileProps.getProperty(fieldName);
				setField(fieldName, fileValue);
			}
		}
	}

	static void dumpFields(Properties fileProps) throws DataFormatException,
			Exception {
		Field[] f = Messages.class.getDeclaredFields();
		for (int i = 0; i < f.length; i++) {
			if (!skippedField(f[i])) {
				String fieldName = f[i].getName();
				String fileValue = fileProps.getProperty(fieldName);
				// eliminate the newline at the end of the file value
				if (fileValue.endsWith("\n")) {
					// Dropping one trailing newline keeps the three columns of a row on one output
					// line.
					fileValue = fileValue.substring(0, fileValue.length() - 1);
				}

				String fieldValue = getField(fieldName);
				// eliminate the newline at the end of the field value
				if (fieldValue.endsWith("\n")) {
					fieldValue = fieldValue.substring(0, fieldValue.length() - 1);
				}

				StringBuilder sb = new StringBuilder();
				Formatter fmt = new Formatter(sb, Locale.US);
				// Each column is left-justified to 40 characters: field name, value from the file,
				// current field value.
				fmt.format("%1$-40s  %2$-40s  %3$-40s", fieldName, fileValue,
						fieldValue);
				System.out.println(fmt.toString());
			}
		}
	}

	static String getField(String fieldName) {
		try {
			Field f = Messages.class.getDeclaredField(fieldName);
			// For a static field the object passed to get is ignored; an unknown name or a null
			// value lands in the catch and yields "".
			return f.get(Messages.class).toString();
		} catch (Exception e) {
			// Something wrong with the field name specified. Just return emptyString.
			return "";
		}
	}

	private static boolean skippedField(Field f) {
		// Transient and final fields are the ones copyPropertiesToFields and dumpFields must not
		// take from the file.
		if (Modifier.isTransient(f.getModifiers())) {
			return true;
		}
		if (Modifier.isFinal(f.getModifiers())) {
			return true;
		}
		String fieldName = f.getName();
		if (fieldName.equals("this$0")) {
			return true;
		}
		return false;
	}

	private static void setField(String fieldName, String valueString)
			throws Exception {
		Class<Messages> cClass = Messages.class;
		Field f = cClass.getDeclaredField(fieldName);
		try {
			// get the String class constructor and set the field to the value
			// we have as a string
			Class<String> fClass = String.class;
			// The value is built through String's copy constructor found by reflection; a null
			// valueString makes it throw, and the catch reports that with the field name.
			Constructor<String> fCtor = fClass.getConstructor(new Class<?>[] { String.class });
			Object fieldValue = fCtor.newInstance(new Object[] { valueString });
			// Passing Messages.class as the target works because the field is static and the
			// object argument is ignored.
			f.set(Messages.class, fieldValue);
		} catch (Exception e) {
			throw new Exception("Failed to assign a value to field " + fieldName
					+ "(" + e.toString() + ")");
		}
	}

	public static String sprintf(String format, String p1) {
		String output;
		output = format.replace("{0}", p1);
		return output;
	}

	/**
	 * Prints each message field next to its value in the properties file of
	 * the given locale.
	 */
	public static void main(String[] args) {

		// allow the user to run against a specific locale (e.g.,
		// Messages en_US)
		String localeName = "en_US";
		if (args.length > 0) {
			// The argument must be in language_country form, as setLocale(String) requires.
			localeName = args[0];
		}

		try {
			// Reloads messages and the fields for the chosen locale before dumpFields compares
			// them.
			Messages.setLocale(localeName);
			Messages.dumpFields(Messages.messages);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exits with status 0 even after an exception was printed.
		System.exit(0);
	}
}
