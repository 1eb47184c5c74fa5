/*
 * Parses command-line flags into static settings, loads service provider definitions from a file
 * under the given root directory, and can print each provider's destination or description. In
 * test mode it checks connectivity for each provider and exits with 0 when none fail and 1
 * otherwise. main must call handleCommandLine first, because the ServiceProviders load and verify
 * read the static fields it fills. verify routes each message through cheapLog into per-instance
 * detailed and error logs, which callers read back as strings. Console output depends on
 * consoleMode and verbose.
 */
package com.ibm.esa.connectivityverification;

import com.ibm.ecc.common.Config;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.connectivity.ConnectivityService;
import com.ibm.ecc.connectivity.DestinationEntry;

import java.io.File;
import java.io.IOException;

public class VerifyConnectivity {
    ServiceProvider[] serviceProviders;
    boolean[] results;
    /**
     * Receives every message logged by cheapLog, each ended with NL, and is never cleared, so
     * repeated verify calls accumulate here.
     */
    StringBuffer detailedLog;
    /**
     * Receives only messages logged as errors, in the same order and format as detailedLog.
     */
    StringBuffer errorLog;

    
    /**
     * constructor
     */
    public VerifyConnectivity(ServiceProvider[] serviceProviders) {
        this.serviceProviders = serviceProviders;
        detailedLog = new StringBuffer();
        errorLog = new StringBuffer();
    }

    public static void main(String[] args) {
        int exitStatus = 0;
        boolean status = false;

        // Must run before the ServiceProviders load, since the file names and skippable list it
        // sets are read there.
        handleCommandLine(args);
        try {
            ServiceProviders sp = new ServiceProviders(
                    serviceProviderFilename, connectionFile, skippable);

            ServiceProvider[] serviceProviders = sp.getServiceProviders();
            
            // The list flags print only in console mode, and they can be combined with -t in one
            // run.
            if (listConnectionsMode) {
                for (int i = 0; i < serviceProviders.length; i++) {
                    if (consoleMode) {
                        System.out.println(serviceProviders[i].getServiceDestination());
                    }                    
                }
                System.out.flush();
            }
            if (listConnectivityPoints) {
                for (int i = 0; i < serviceProviders.length; i++) {
                    if (consoleMode) {
                        System.out.println(serviceProviders[i].toString());
                    }
                }
                System.out.flush();
            }

            
            if (testMode) {
                VerifyConnectivity ivc = new VerifyConnectivity(serviceProviders);

                status = ivc.verify();
                // Maps the verification result to the process exit code, so scripts see 1 when any
                // destination failed.
                exitStatus = status ? 0 : 1; // if verification failed, return
                                                // non-zero exit value
            }
        } catch (IOException e) {
            System.out.println(e.toString());
            exitStatus = 1;
        }
		
		System.exit(exitStatus);
	} // main
    
    /**
     * Every message goes to detailedLog; errors also go to errorLog and print whenever consoleMode
     * is on, while other messages print only when verbose is also on. With -b, for example,
     * success lines are logged but not shown.
     */
    private void cheapLog(String msg, boolean error) {
        detailedLog.append(msg);
        detailedLog.append(NL);
        if (error) {
            errorLog.append(msg);
            errorLog.append(NL);
            if (consoleMode) {
                System.out.println(msg);
                System.out.flush();    
            }            
        } else {
            if (verbose && consoleMode) {
                System.out.println(msg);
                System.out.flush();    
            }
        } 
    }

    public boolean verify() { 
        // Counters are reset on each call, but the logs are not, so a second call appends to
        // earlier output.
        successCount = 0;   
        failureCount = 0;
        cheapLog(Messages.VerifyConnectivity_performing_CV, false);
        try {
            // Sets the root data directory only if it is not already set; a failure is logged as
            // an error and verification still continues.
            if (!Config.isSetRootDataDirectorySuccessful()) {
                Config.setRootDataDirectory(new File(rootDirectory));
            }
        } catch (ECCException e1) {
            cheapLog(e1.toString(), true);
        }
        for (int i = 0; i < serviceProviders.length; i++) {
            try {
                DestinationEntry[] destinationEntries = ConnectivityService
                        .verifyConnectivity(serviceProviders[i]
                                .getServiceDestination(), true);
			// only the first destination entry is checked
                boolean succeeded = destinationEntries[0]
                        .isXConnectionVerified();
                String msg;
                if (succeeded) {
                    msg = Messages.sprintf(
                            Messages.VerifyConnectivity_success_message,
                            serviceProviders[i].toString());
                } else {
                    msg = Messages.sprintf(
                            Messages.VerifyConnectivity_failure_message,
                            serviceProviders[i].toString());
                }
                cheapLog(msg, !succeeded);
                if (succeeded) {
                    successCount++;    
                } else {
                    failureCount++;
                }
            } catch (ECCException e) {
                String msg = Messages.sprintf(
                        Messages.VerifyConnectivity_destination_failed,
                        serviceProviders[i].getServiceDestination());
                cheapLog(msg, true);
                cheapLog(e.toString(), true);
                failureCount++;
            }
        }
        if (consoleMode) {
            System.out.flush();
        }        
        // The overall verdict depends only on failureCount. For example, with three providers
        // where two verify and one fails, the counts logged are 2 and 1 and the verdict is the
        // failed message.
        String msg = Messages.sprintf(
                Messages.VerifyConnectivity_cv_test_results,
                failureCount == 0 ? Messages.VerifyConnectivity_succeeded
                        : Messages.VerifyConnectivity_failed);

        cheapLog(Messages.sprintf(Messages.VerifyConnectivity_summaryOfSuccesses, Integer.toString(successCount)), false);
        cheapLog(Messages.sprintf(Messages.VerifyConnectivity_summaryOfFailures, Integer.toString(failureCount)), false);       
        // The verdict is logged as an error so it always lands in errorLog and prints in console
        // mode even when verbose is off.
        cheapLog(msg,true);
        if (failureCount != 0) {
            cheapLog(Messages.VerifyConnectivity_Recommended_Action, true);
        }
        // With an empty provider array no failures are counted, so this returns true.
        if (failureCount == 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getDetailedLog() {
        return detailedLog.toString();
    }

    public String getErrorLog() {
        return errorLog.toString();
    }

    /**
     * Changes a static flag, so it affects printing for every instance and for main.
     */
    public static void setConsoleMode(boolean consoleMode) {
        VerifyConnectivity.consoleMode = consoleMode;
    }

    int successCount = 0;
    int failureCount = 0;
    static final String fixRepository = "Fix_Repository";
    static final String edgefixRepository = "Edge_Fix_Repository";

    /**
     * Defaults to empty; -a replaces it with the three repository names and -w empties it again,
     * and whichever of the two flags comes last wins. It is passed to ServiceProviders when
     * providers are loaded.
     */
    private static String[] skippable = new String[0];
    static final String srm = "SRM";

    public static String[] getSkippable() {
        return skippable;
    }

    /**
     * Holds one command-line flag, whether it takes an argument, and its usage text; the static
     * helpers turn the option table into the getopt spec and the help text.
     */
    static class optionClass {
        char flag;
        boolean parameter;
        String usageDescription;

        /**
         * A ':' after a letter marks a flag that takes an argument, so the table below yields
         * "d:lpf:acqbtvwe:".
         */
        static String flags(optionClass[] options) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < options.length; i++) {
                sb.append(options[i].flag);
                if (options[i].parameter) {
                    sb.append(':');
                }
            }
            return sb.toString();
        }

        /**
         * Joins each option's description through the newline-ending message template, in table
         * order.
         */
        static String Usage(optionClass[] options) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < options.length; i++) {
                sb.append(Messages.sprintf(
                        Messages.VerifyConnectivity_stringWithNewline,
                        options[i].usageDescription));
            }
            return sb.toString();
        }

        public optionClass(char flag, boolean parameter,
                String usageDescription) {
            this.flag = flag;
            this.parameter = parameter;
            this.usageDescription = usageDescription;
        }
    }

    /**
     * The order of this table sets the order of the getopt spec and of the usage lines.
     */
    static optionClass[] allOptions = { new optionClass('d', true,
            Messages.VerifyConnectivity_dashdOption), new optionClass('l',
            false, Messages.VerifyConnectivity_dashlOption), new optionClass(
            'p', false, Messages.VerifyConnectivity_dashpOption),
            new optionClass('f', true, Messages.VerifyConnectivity_dashfOption),
            new optionClass('a', false, Messages.VerifyConnectivity_dashaOption),
            new optionClass('c', false,
                    Messages.VerifyConnectivity_dashcDefault),
            new optionClass('q', false, Messages.VerifyConnectivity_dashqOption),
            new optionClass('b', false, Messages.VerifyConnectivity_dashbOption),
            new optionClass('t', false, Messages.VerifyConnectivity_dashtOption),
            new optionClass('v', false, Messages.VerifyConnectivity_dashvOption),
            new optionClass('w', false, Messages.VerifyConnectivity_dashwOption),
            new optionClass('e', true, Messages.VerifyConnectivity_dasheOption) };

    private static final String program = "VerifyConnectivity";
    /**
     * Static initializers run in textual order, so allOptions must stay declared above these two
     * fields or they would be built from a null array.
     */
    private static final String usagemsg = optionClass.Usage(allOptions);
    private static final String options = optionClass.flags(allOptions);

    static final String defaultServiceProviderFilename = "serviceProviderIBM.xml";

    private static void handleCommandLine(String[] args) {
        // The spec string tells GetOpt which flags consume the next argument, and getOptArg reads
        // that argument for d, f and e.
        GetOpt getopt = new GetOpt(program, args, options, usagemsg);
        int c;

        // Flags are applied in the order given, so later ones override earlier ones; for example
        // "-c -q" leaves console mode off.
        while ((c = getopt.getopt()) != -1) {
            switch (c) {
            case 'l':
                listConnectionsMode = true;
                break;
            case 'p':
                listConnectivityPoints = true;
                break;
            case 't':
                testMode = true;
                break;
            case 'a':
                skippable = new String[] { fixRepository, edgefixRepository,
                        srm };
                break;
            case 'w':
                skippable = new String[0];
                break;
            case 'c':
                consoleMode = true;
                break;
            case 'q':
                consoleMode = false;
                break;
            case 'b':
                verbose = false;
                break;
            case 'v':
                verbose = true;
                break;
            case 'd':
                rootDirectorySpecified = true;
                rootDirectory = getopt.getOptArg();
                break;
            case 'f':
                connectionFileSpecified = true;
                connectionFile = getopt.getOptArg();
                break;
            case 'e':
                localeSpecified = true;
                localeName = getopt.getOptArg();
                break;
            }
        }
        // Validation runs after all flags are read, so the order of flags on the command line does
        // not matter for these checks.
        if (!rootDirectorySpecified) {
            getopt.Usage(Messages.VerifyConnectivity_noRootSpecified);
        }
        if (!consoleMode) {
            getopt.Usage(Messages.VerifyConnectivity_dashcOption);
        }
        // The provider file is always the fixed name inside the root directory, for example "-d
        // /opt/esa" gives /opt/esa/serviceProviderIBM.xml on a system whose separator is '/'.
        serviceProviderFilename = rootDirectory + System.getProperty("file.separator")
                + defaultServiceProviderFilename;
        if (!new File(serviceProviderFilename).exists()) {
            getopt
                    .Usage(Messages.sprintf(
                            Messages.VerifyConnectivity_fileNotFound,
                            serviceProviderFilename));
        }
        // The connection file is checked for existence only when -f was given.
        if (connectionFileSpecified) {
            if (!new File(connectionFile).exists()) {
                getopt.Usage(Messages.sprintf(
                        Messages.VerifyConnectivity_fileNotFound,
                        connectionFile));
            }
        }
        if (localeSpecified) {
            // A locale that cannot be set only prints a stack trace, and parsing ends with the
            // previous locale still in effect.
            try {
                Messages.setLocale(localeName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return;
    }

    /**
     * These settings are static, so they are shared by main and every instance; the instance
     * setters below write the same fields.
     */
    static String serviceProviderFilename = Messages.VerifyConnectivity_emptyString;
    private static boolean consoleMode = true;
    private static boolean listConnectionsMode = false;
    private static boolean listConnectivityPoints = false;
    private static boolean rootDirectorySpecified = false;
    private static String rootDirectory = Messages.VerifyConnectivity_emptyString;
    private static boolean connectionFileSpecified = false;
    private static String connectionFile = Messages.VerifyConnectivity_emptyString;
    private static boolean localeSpecified = false;
    private static String localeName = "en_US";
    private static boolean testMode = false;
    private static boolean verbose = true;
    /**
     * Log lines always end in CR LF, whatever the platform's own line separator is.
     */
    private static final String NL = "\r\n";
    /**
     * These accessors read and write static fields, so a change made through one instance is seen
     * by all instances and by later command-line handling.
     */
    public void setRootDirectorySpecified(boolean b) {rootDirectorySpecified = b;}
    public boolean getRootDirectorySpecified() {return rootDirectorySpecified;}
    public void setRootDirectory(String s) {rootDirectory = s;}
    public String getRootDirectory() {return rootDirectory;}
    public void setConnectionFileSpecified(boolean b) {connectionFileSpecified = b;}
    public boolean getConnectionFileSpecified() {return connectionFileSpecified;}
    public void setConnectionFile(String s) {connectionFile = s;}
    public String getConnectionFile() {return connectionFile;}
    public void setTestMode(boolean b) {testMode = b;}
    public boolean getTestMode() {return testMode;}
}
