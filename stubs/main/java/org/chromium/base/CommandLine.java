// Stands in for Chromium's org.chromium.base.CommandLine.
package org.chromium.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The process command line: args[0] is the program name, then "--name" or "--name=value" switches
 * and plain arguments.
 */
public class CommandLine {
    private static final String SWITCH_PREFIX = "--";
    private static final String SWITCH_VALUE_SEPARATOR = "=";

    private static CommandLine sCommandLine;

    private final List<String> mArgs;
    private final HashMap<String, String> mSwitches = new HashMap<String, String>();

    private CommandLine(String[] args) {
        mArgs = new ArrayList<String>(Arrays.asList(args));
        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            // Switches after a bare "--" still count here; Chromium treats them as plain
            // arguments.
            if (!arg.startsWith(SWITCH_PREFIX) || arg.length() == SWITCH_PREFIX.length()) continue;
            String[] parts = arg.substring(SWITCH_PREFIX.length()).split(SWITCH_VALUE_SEPARATOR, 2);
            mSwitches.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
    }

    /** Makes args the process command line, replacing any earlier one. */
    public static void init(String[] args) {
        sCommandLine = new CommandLine(args != null ? args : new String[] {""});
    }

    public static boolean isInitialized() {
        return sCommandLine != null;
    }

    public static CommandLine getInstance() {
        return sCommandLine;
    }

    public boolean hasSwitch(String switchString) {
        return mSwitches.containsKey(switchString);
    }

    /** The switch's value, "" for a switch without one, null when the switch is absent. */
    public String getSwitchValue(String switchString) {
        return mSwitches.get(switchString);
    }

    public String[] getCommandLineArguments() {
        return mArgs.toArray(new String[0]);
    }
}
