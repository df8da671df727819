/*
 * Reads and changes the console logging settings held by LogSettings. With no arguments it prints
 * the directory, the enabled flag and the name of the default directory if one exists. Otherwise
 * the first argument, matched ignoring case, selects disable, enable, directory or current, and
 * any other word throws. Invalid directories are reported on the output and leave the settings
 * unchanged.
 */
package archive;

import arc.shell.Shell;

import java.io.File;
import java.io.PrintStream;

import lombok.SneakyThrows;

/**
 * This command configures console logging.
 */
public final class LoggingCommand implements ShellCommand {
    public LoggingCommand(final ConsoleSession session) {
    }
    
    @Override
    public final void printHelp(PrintStream out) {
        out.println("logging: ");
        out.println("	synopsis:");
        out.println("		Allows for the configuration of console logging.");
        out.println();
        out.println("	arguments:");
        out.println("		<attribute> <attribute args> [optional] If supplied, sets the attribute. If not supplied displays the current settings.");
        out.println("\n		Attribute options are: ");
        out.println("			directory <local-directory>	Sets the local directory in which to create log files.");
        out.println("			current	Returns the full path to the log file currently in use.");
        out.println("			enable [<local-directory>]	Sets the logging directory and enables logging.");
        out.println("			disable				Disables console logging.");
    }
    
    @Override
    @SneakyThrows
    public final String execute(Shell shell,String path,String[] args,PrintStream out) {
        String attr;
        File dir;
        
        // Null or empty arguments print the summary line instead of changing anything.
        if(args == null || args.length == 0) {
            out.println("logging [" + "directory='" + LogSettings.getDirectoryPath() + "', enabled='" + LogSettings.isEnabled() + "'" +
                        (LogSettings.getDefaultDirectory() != null ? ", current='" + LogSettings.getDefaultDirectory().getName() + "'" : "") +
                        "]");
            return null;
        }

        attr = args[0];
        
        if(attr.equalsIgnoreCase("disable")) {
            LogSettings.setEnabled(false);
        }
        else if(attr.equalsIgnoreCase("enable")) {
            // Enabling without a path only works if a directory was set earlier. With exactly one
            // path, that path must be an existing directory, and configure stores it with logging
            // enabled.
            if(args.length < 2 && LogSettings.getDirectory() == null){
                out.println("  Logging directory has not been set.");
                return null;
            }
            else if(args.length == 2){
                dir = new File(args[1]);
                // The check runs before configure, so a bad path returns early and leaves both
                // directory and enabled state as they were.
                if(!dir.exists() || !dir.isDirectory()){
                    out.println("  <local-directory> must be set an existing directory.");
                    return null;
                }
                LogSettings.configure(dir, true);
            }
            
            LogSettings.setEnabled(true);
        }
        else if(attr.equalsIgnoreCase("directory")) {
            // "directory" with no path just prints the current directory path.
            if(args.length == 1) {
                out.println(LogSettings.getDirectoryPath());
                return null;
            }
            
            dir = new File(args[1]);
            if(!dir.exists() || !dir.isDirectory()){
                out.println("  <local-directory> must be set an existing directory.");
                return null;
            }
            // Changes the directory but keeps the current enabled state.
            LogSettings.configure(dir, LogSettings.isEnabled());
        }
        else if(attr.equalsIgnoreCase("current")) {
            // Prints nothing when no default directory exists.
            if(LogSettings.getDefaultDirectory() != null){
                out.println(LogSettings.getDefaultDirectory().getAbsolutePath());
            }
            return null;
        }
        else {
            // The checked Exception escapes without a throws clause because of @SneakyThrows on
            // execute.
            throw new Exception("Invalid logging attribute");
        }
        
        return null;
    }
    
}
