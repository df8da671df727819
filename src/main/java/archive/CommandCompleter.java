package archive;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/** Completer for the command-line shell.

    <P>The current version uses the following logic when TAB
    is pressed:

    <OL>
    <LI>First, the line is checked for a common prefix such
    as 'help ' or 'peer '. If matched, this prefix is stripped
    and the command name is extracted. Otherwise the entire
    command line is used for a command name.

    <LI>Look for commands starting with the command name. Each
    match is offered up to and including the next '.' in its name.

    <LI>If no command matches, the arguments of the longest command
    that the line starts with are completed. If there is no such
    command, return null (indicating no completion).
    </OL>
*/

public final class CommandCompleter {
    /** Extract any common prefix ('help ' or 'peer ' etc.) and
        locate candidate commmands.

        @param cmdline The full command-line being completed.
        @param registry The registry listing the set of commands.
        @return the sorted completion candidates, relative to the
        full command line, or null if no completions are possible.
    */
    public static Collection complete(String cmdline,
                                      CommandRegistry registry) {
        // Both prefix and command are reassembled into every candidate, so candidates are always
        // relative to the full line.
        String prefix = "";
        String command = cmdline;
        if (command.startsWith("help ")) {
            prefix = "help ";
            command = command.substring(prefix.length());
        } else if (command.startsWith("peer ")) {
            //
            // Find the end of the 'peer <name> ' prefix, or -1 if
            // the peer name is not yet followed by a space
            //
            int index = -1;
            // The loop body runs once; each exit is a break, used here as a structured goto out of
            // the scan.
            while (true) {
                String cur;
                if (!(cur = command).startsWith("peer ")) {
                    break;
                }
                // Position 5 is just past "peer ". Extra spaces before the peer name are skipped
                // first.
                int pos = 5;
                while (true) {
                    if (pos == cur.length()) {
                        break;
                    } else if (cur.charAt(pos) != ' ') {
                        break;
                    } else {
                        pos++;
                    }
                }
                // Only spaces follow "peer ", so no peer name has started and index stays -1.
                if (pos == cur.length()) {
                    break;
                } else {
                    while (pos != cur.length()) {
                        if (cur.charAt(pos) == ' ') {
                            // The prefix absorbs every space after the peer name, so "peer a  x"
                            // gives prefix "peer a  " and command "x".
                            while (pos != cur.length()
                                   && cur.charAt(pos) == ' ') {
                                pos++;
                            }
                            index = pos;
                            break;
                        } else {
                            pos++;
                        }
                    }
                }
                break;
            }
            // While the peer name is still being typed, the whole line, "peer " included, is
            // matched as a command name.
            if (index != -1) {
                prefix = command.substring(0,index);
                command = command.substring(index);
            }
        }
        List completions = new Vector();
        Iterator i = registry.commandNames().iterator();
        while (i.hasNext()) {
            String cmd;
            if ((cmd = (String)i.next()).startsWith(command)) {
                int index;
                String comp;
                // The '.' search starts at the typed length, so dots already typed are kept. For
                // "st" and "store.put" the candidate is "store." and for "store.p" it is
                // "store.put".
                if ((index = cmd.indexOf('.',command.length())) == -1) {
                    comp = (prefix + cmd);
                } else {
                    comp = (prefix
                            + cmd.substring(0,index + 1));
                }
                CompletionWord word = new CompletionWord(comp);
                // Several commands share the same part up to the next '.', so duplicates are
                // dropped here; this relies on CompletionWord equality.
                if (!completions.contains(word)) {
                    completions.add(word);
                }
            }
        }
        // When no name is offered, the line is treated as a finished command followed by its
        // arguments.
        if (completions.isEmpty()) {
            //
            // No command name matches - look for the longest command
            // that the line starts with
            //
            String match = null;
            i = registry.commandNames().iterator();
            while (i.hasNext()) {
                String mc;
                // An empty command name prefixes nothing; the longest registered name wins, so
                // "store.put" beats "store" for the line "store.put x".
                if (command.startsWith(mc = (String)i.next())) {
                    if (match == null) {
                        match = mc;
                    } else if (mc.length() > match.length()) {
                        match = mc;
                    }
                }
            }
            if (match != null) {
                //
                // Work out completions for the command arguments
                //
                return completeCommand(match, prefix + command, registry);
            }
            return null;
        }
        //
        // Produce a final list of completions
        //
        Collections.sort(completions);
        return completions;
    }

    /** Produce a list of completions based on a command name and the
        command arguments so far.

        @param command The command name.
        @param arguments The command arguments so far, and a trailing
        space if the user just pressed TAB.
        @param registry The registry listing the set of commands.
    */
    private static Collection completeCommand(String command,
                                              String arguments,
                                              CommandRegistry registry) {
        //
        // These commands take a file argument
        //
        if (command.equals("source")
            || command.equals("import")
            || command.equals("download")) {
            List completions = new Vector();
            addFileCandidates(arguments, completions, null);
            Collections.sort(completions);
            return completions;
        }
        //
        // The "option" variable holds the token preceding the one
        // being completed. The "field" variable holds the token
        // being completed, or null if a new token is required.
        //
        String[] words;
        int length;
        String option;
        String field;
        // split drops trailing empty strings, so "cmd " splits to one word, the same as "cmd"; a
        // trailing-space line with one word takes this branch.
        if ((length = (words = arguments.split(" ")).length) == 1) {
            //
            // Nothing typed after the command name
            //
            option = null;
            field = null;
        } else {
            option = null;
            field = null;
            // With a trailing space the last word is complete, so it becomes the option and a new
            // token is wanted.
            if (arguments.endsWith(" ")) {
                //
                // A new token is required after the last one
                //
                option = words[(length - 1)];
                field = null;
            } else if (arguments.endsWith("/")) {
                //
                // Allow a file path to display
                //
                for (int i = length - 1; i > 0; i--) {
                    int type = 0;
                    if (words[i].equals(":in")) {
                        type = 1;
                    } else if (words[i].equals(":out")) {
                        type = 2;
                    }
                    if (type != 0) {
                        //
                        // Skip the known options of the input or output
                        // specifier; the remaining tokens form the field.
                        //
                        int skip;
                        if (type == 1) {
                            skip = skipOptions(words, i, UPLOAD_OPTIONS);
                        } else {
                            skip = skipOptions(words, i, DOWNLOAD_OPTIONS);
                        }
                        // skip may equal words.length if the options consume every token;
                        // words[skip] would then be out of range.
                        option = words[skip];
                        field = null;
                        for (int j = skip + 1; j < words.length; j++) {
                            if (field == null) {
                                field = words[j];
                            } else {
                                field = (field + " " + words[j]);
                            }
                        }
                        break;
                    }
                }
            }
            // Also covers a trailing '/' with no ":in" or ":out" before it: the last two words
            // become option and field.
            if (option == null) {
                //
                // Completing the last word
                //
                option = words[(length - 2)];
                field = words[(length - 1)];
            }
        }
        int direction;
        // The direction is only checked when an option exists; otherwise the command schema is
        // used.
        if (option != null && (direction = detectDirection(words)) != 0) {
            //
            // Within an input or output specifier - complete a file,
            // an option or a URL scheme.
            //
            List completions = new Vector();
            // A "file:" reference anywhere in the field switches to file completion, even after
            // other words.
            if (field != null
                && (field.startsWith("file:") || field.contains(" file:"))) 
            {
                addFileCandidates(arguments, completions, "file:");
            } else if (direction == 1) {
                addOptionCandidates(completions,
                                    arguments,
                                    words,
                                    UPLOAD_OPTIONS);
            } else if (direction == 2) {
                addOptionCandidates(completions,
                                    arguments,
                                    words,
                                    DOWNLOAD_OPTIONS);
            }
            // Schemes are the fallback when neither files nor options matched.
            if (completions.isEmpty()) {
                addSchemeCandidates(arguments, field, completions);
            }
            //
            // Final list of completion candidates
            //
            Collections.sort(completions);
            return completions;
        }
        //
        // Complete from the command's schema
        //
        Vector completions = new Vector();
        addXmlCandidates(command,
                         arguments,
                         field,
                         option,
                         completions,
                         registry);
        Collections.sort(completions);
        return completions;
    }

    /** Detect whether arguments describe an input file, an output
        file, or neither, by examining tokens for ':in' or ':out'.

        @param words The arguments, partitioned into whitespace separated
        tokens.

        @return Constant 0 (unknown type of file), 1 (looks like an input
        file) or 2 (looks like an output file).
    */
    private static int detectDirection(String[] words) {
        // Index 0 is the command name and is never tested. Any other ':' token nearer the end ends
        // the search with 0, so ":in" only counts while it is the latest ':' token.
        for (int i = words.length - 1; i > 0; i--) {
            if (words[i].equals(":in")) {
                return 1;
            } else if (words[i].equals(":out")) {
                return 2;
            } else if (words[i].startsWith(":")) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Each row holds the name, the description and the type, followed by any allowed values from
     * index 3 on.
     */
    private static final String[][] UPLOAD_OPTIONS = {
        {"-csum","A precomputed CRC-32 checksum. If supplied, the "+
                 "server will use this in preference to computing one "+
                 "where required.","integer"},
        {"-store","The destination store for the data, in the form: "+
                  "<protocol>:<store-name> E.g. asset:mystore","string"},
        {"-type","The MIME type of the data","string"}
    };

    private static final String[][] DOWNLOAD_OPTIONS = {
        {"-decompress","Decompress the archive on retrieval. "+
                       "Defaults to false.","boolean","true","false"},
        {"-overwrite","Overwrite existing files when decompressing. "+
                      "Defaults to true.","boolean","true","false"},
        {"-readonly","Make the files read-only when decompressing. "+
                     "Defaults to false.","boolean","true","false"}
    };

    /** Add the known options whose names start with the last word.

        @param completions The list to add completions to.
        @param arguments The command arguments so far as a whole.
        @param words The arguments, partitioned into whitespace separated
        tokens.
        @param options The known options: name, description, type and
        any allowed values.
    */
    private static void addOptionCandidates(List completions,
                                            String arguments,
                                            String[] words,
                                            String[][] options) {
        // words never holds null, so the null branches below only matter for other callers.
        String last = words[words.length - 1];
        for (int i = 0; i < options.length; i++) {
            String[] opt = options[i];
            if (last == null || opt[0].startsWith(last)) {
                Collection values = null;
                // Rows with no values past index 2 leave values null, which ArgumentHint prints as
                // no value list.
                for (int j = 3; j < opt.length; j++) {
                    if (values == null) {
                        values = new Vector();
                    }
                    values.add(opt[j]);
                }
                String comp;
                if (last == null) {
                    comp = arguments + opt[0];
                } else {
                    // Only the untyped tail of the option name is appended: with last "-st" the
                    // line gains "ore".
                    comp = arguments + opt[0].substring(last.length());
                }
                completions.add(new ArgumentHint(opt[0],
                                                 opt[1],
                                                 comp,
                                                 opt[2],
                                                 0,
                                                 1,
                                                 values));
            }
        }
    }

    /** Work out file completion candidates.

        <P>An empty path yields the filesystem roots. Otherwise the
        roots starting with the path are offered, and if the path lies
        under a root, the matching entries of its directory.</P>

        @param arguments The command arguments typed so far.
        @param completions The list to add file completions to.
        @param embed If not null, the path after the last "file:" in
        arguments is completed; otherwise the last word is completed.
    */
    private static void addFileCandidates(String arguments,
                                          List completions,
                                          String embed) {
        //
        // Find the subtoken to work on
        //
        String path;
        int index;
        if (embed != null) {
            //
            // Look for a file reference to complete
            //
            if ((index = arguments.lastIndexOf("file:")) != -1) {
                // The path begins after the last "file:", skipping its 5 characters.
                path = arguments.substring(index + 5);
            } else {
                //
                // No completion possible
                //
                return;
            }
        } else {
            //
            // Complete the last word
            //
            if ((index = arguments.lastIndexOf(' ')) == -1) {
                path = arguments;
            } else {
                // The substring keeps the space itself; the loop below strips it.
                path = arguments.substring(index);
            }
        }
        //
        // Skip any leading spaces
        //
        if (path != null && path.length() != 0) {
            for (index = 0; index < path.length(); index++) {
                if (!Character.isWhitespace(path.charAt(index))) {
                    break;
                }
            }
            if (index > 0) {
                path = path.substring(index);
            }
        }
        //
        // If the path is empty, list the filesystem roots
        //
        File[] roots = File.listRoots();
        // path cannot be null here: both branches above assign it a string.
        if (path.length() == 0) {
            for (int i = 0; i < roots.length; i++) {
                String root = roots[i].getAbsolutePath();
                // Roots are lower-cased and given '/' separators, so a typed path must match in
                // that form.
                root = root.toLowerCase();
                root = root.replace('\\', '/');
                completions.add(new IndentedItem(arguments + root));
            }
            return;
        }
        //
        // Is this the start of any of the possible roots under this OS?
        //
        boolean eq = false;
        for (int i = 0; i < roots.length && !eq; i++) {
            String root = roots[i].getAbsolutePath();
            root = root.toLowerCase();
            root = root.replace('\\','/');
            if (path.equals(root)) {
                eq = true;
            } else if (path.startsWith(root)) {
                eq = true;
            } else if (root.startsWith(path)) {
                completions.add(new IndentedItem(arguments
                                                 + root.substring(path.length())));
            }
        }
        //
        // If the path lies under a root, check for directory entries
        //
        if (eq) {
            // With a trailing '/' the whole path is the directory; otherwise the directory is the
            // part before the last '/'.
            if (path.endsWith("/")) {
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    // listFiles returns null if the directory cannot be read, and the loop then
                    // offers nothing.
                    File[] files = file.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        String abs = files[i].getAbsolutePath();
                        abs = abs.replace('\\','/');
                        if (files[i].isDirectory()) {
                            abs = abs + "/";
                        }
                        completions.add(new IndentedItem(arguments
                                                         + abs.substring(path.length())));
                    }
                }
            } else {
                //
                // Strip the partial name from this path
                //
                File file = null;
                NameValuePair pair = PathUtil.splitPath(path,"/",true);
                if (pair.name == null) {
                    file = new File("/");
                } else {
                    file = new File(pair.name + "/");
                }
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        String abs = files[i].getAbsolutePath();
                        abs = abs.replace('\\','/');
                        // Only entries whose absolute path begins with the typed path are kept;
                        // this also filters on the partial name.
                        if (!abs.startsWith(path)) {
                            continue;
                        }
                        if (files[i].isDirectory()) {
                            abs = abs + "/";
                        }
                        completions.add(new IndentedItem(arguments
                                                         + abs.substring(path.length())));
                    }
                }
            }
        }
    }

    /** Advance a starting position past the recognised options, and
        their values, that occur from that position onwards.

        @param words The arguments, partitioned into whitespace separated
        words.
        @param start The index of the token to start at.
        @param options The list of known options as 2D strings. The first
        element of each entry is the option name.
        @return start, advanced by two for each recognised option found.
    */
    private static int skipOptions(String[] words,
                                   int start,
                                   String[][] options) {
        // The label lets a matched option skip both itself and its value before testing the next
        // token.
        next_token:
        for (int i = start; i < words.length; i++) {
            String token = words[i];
            for (int j = 0; j < options.length; j++) {
                if (options[j][0].equals(token)) {
                    i++;
                    // Scanning goes past tokens that are not options, but start only grows for
                    // matched ones, so an unknown token in between does not stop later options
                    // being counted.
                    start += 2;
                    continue next_token;
                }
            }
        }
        return start;
    }

    private static String[] URL_SCHEMES = {
        "http:", "file:", "https:"
    };

    /** Add schemes to an empty completions list, or complete one scheme
        from a partial string.
    */
    private static void addSchemeCandidates(String prefix,
                                            String url,
                                            List completions) {
        // An empty field offers every scheme in full after the argument text.
        if (url == null || url.length() == 0) {
            for (int i = 0; i < URL_SCHEMES.length; i++) {
                completions.add(new IndentedItem(prefix + URL_SCHEMES[i]));
            }
            return;
        }
        for (int i = 0; i < URL_SCHEMES.length; i++) {
            if (URL_SCHEMES[i].startsWith(url)) {
                completions.add(new IndentedItem(prefix
                                                 + URL_SCHEMES[i].substring(url.length())));
            }
        }
    }

    /** Add a list of completion candidates based on the command argument
        names and values so far.
        
        @param command The name of the command.
        @param arguments The command arguments so far as a whole, and a
        trailing space if TAB has just been pressed.
        @param word The partial word being completed if any, else
        null if a new argument is required.
        @param field The argument name preceeding the currently active
        token if any. If not null, and word is null, a list of
        possible values will be added as completions for field.
        @param completions The list to add any completions to.
        @param registry The registry listing the set of commands.
    */
    private static void addXmlCandidates(String command,
                                         String arguments,
                                         String word,
                                         String field,
                                         List completions,
                                         CommandRegistry registry) {
        //
        // Treat an empty field as no field
        //
        if (field != null && field.length() == 0) {
            field = null;
        }
        ShellCommand cmd;
        // A null command fails instanceof, so an unknown command returns here as well.
        if (!((cmd = registry.getCommand(command))
              instanceof ServerServiceCommand)) {
            //
            // Only commands with a schema can be completed further
            //
            return;
        }
        ServerServiceCommand command2 = (ServerServiceCommand)cmd;
        //
        // Look for command-specific arguments to select
        //
        String args = arguments.replaceFirst("^(help |peer +[^ ]+ +)", "")
            .substring(command.length());

        //
        // Work out the deepest element to select from.
        //
        boolean objname = false;
        String objstr = null;
        Stack hierarchy = new Stack();
        // A ':' starts a name; a '<' pushes the current name and opens a nested level, and '>'
        // closes it. objstr ends up as the name after the last ':' at the current level.
        for (int i = 0; i < args.length(); i++) {
            char ch;
            switch (ch = args.charAt(i)) {
            case ' ':
                objname = false;
                break;

            case ':':
                objname = true;
                objstr = null;
                break;

            case '<':
                if (objstr != null) {
                    hierarchy.push(objstr);
                    objstr = null;
                } else {
                    //
                    // '<' must follow an element name
                    //
                    return;
                }
                break;

            case '>':
                if (hierarchy.isEmpty()) {
                    //
                    // Unbalanced '>'
                    //
                    return;
                }
                hierarchy.pop();
                break;

            default:
                if (objname) {
                    if (objstr == null) {
                        objstr = ""+ch;
                    } else {
                        objstr += ch;
                    }
                }
                break;
            }
        }
        //
        // Select the appropriate element
        //
        CommandInfo info = command2.getInfo();
        XmlElement schema = info.definition;
        if (!hierarchy.isEmpty()) {
            Iterator i = hierarchy.iterator();
            while (i.hasNext()) {
                String ename = i.next().toString();
                try {
                    // Names are inserted into the selector unescaped; a quote in a name makes the
                    // selector fail, and the catch below stops completion.
                    schema = schema.selectElement("element[@name='"+ename+"']", false);
                } catch (Throwable thr) {
                    //
                    // Invalid schema selector
                    //
                    return;
                }
                if (schema == null) {
                    return;
                }
            }
        }
        if (word == null) {
            //
            // Last word is blank - ensure we display a useful
            // completion candidate, ':in' or a subcommand for
            // instance.
            //
            if (objstr != null && arguments.endsWith(" ")) {
                //
                // Wait for a field to be specified
                //
            } else {
                //
                // No element data so far, or a name is partially
                // typed, or a new element is required
                //
                addElementCandidates(schema,
                                     arguments,
                                     word,
                                     completions);
            }
            if (objstr != null) {
                //
                // Offer the attributes of the named element, or its
                // allowed values if it has no attributes
                //
                try {
                    XmlElement sub = schema.selectElement("element[@name='"+objstr+"']", false);
                    if (sub != null) {
                        if (!addAttributeCandidates(sub,
                                                    arguments,
                                                    word,
                                                    field,
                                                    completions)) {
                            addRestrictionValues(sub,
                                                 arguments,
                                                 word,
                                                 completions);
                        }
                    }
                } catch (Throwable thr) {
                }
                // Once an element is named, the ":in" and ":out" markers are not offered.
                return;
            } else if (hierarchy.isEmpty() && info.hasInputs()) {
                //
                // Offer the input and output markers at the top level
                //
                completions.add(new ArgumentHint
                                (":in",
                                 "URL to input data",
                                 arguments + ":in",
                                 null,
                                 info.inMin,
                                 info.inMax,
                                 null));
            }
            if (hierarchy.isEmpty() && info.hasOutputs()) {
                completions.add(new ArgumentHint
                                (":out",
                                 "URL to output data",
                                 arguments + ":out",
                                 null,
                                 info.outMin,
                                 info.outMax,
                                 null));
            }
        } else if (word.charAt(0) == ':') {
            //
            // Attempt to complete an element
            //
            if (!arguments.endsWith(" ")) {
                addElementCandidates(schema,
                                     arguments,
                                     word,
                                     completions);
                if (hierarchy.isEmpty() && info.hasInputs()
                    && ":in".startsWith(word)) {
                    completions.add(new ArgumentHint
                                    (":in",
                                     "URL to input data",
                                     (arguments + ":in".substring(word.length())),
                                     null,
                                     info.inMin,
                                     info.inMax,
                                     null));
                }
                if (hierarchy.isEmpty() && info.hasOutputs()
                    && ":out".startsWith(word)) {
                    completions.add(new ArgumentHint
                                    (":out",
                                     "URL to output data",
                                     (arguments + ":out".substring(word.length())),
                                     null,
                                     info.outMin,
                                     info.outMax,
                                     null));
                }
            }
        } else if (word.charAt(0) == '-') {
            // An attribute name can only be completed inside a named element.
            if (!arguments.endsWith(" ") && objstr != null) {
                //
                // Complete an attribute name of the current element
                //
                try {
                    XmlElement sub = schema.selectElement("element[@name='"+objstr+"']", false);
                    if (sub != null) {
                        addAttributeCandidates(sub,
                                               arguments,
                                               word,
                                               field,
                                               completions);
                    }
                } catch (Throwable thr) {
                }
            }
        } else if (field != null && field.charAt(0) == ':') {
            //
            // Complete a value of the current element
            //
            if (!arguments.endsWith(" ") && objstr != null) {
                try {
                    XmlElement sub = schema.selectElement("element[@name='"+objstr+"']", false);
                    if (sub != null) {
                        addRestrictionValues(sub,
                                             arguments,
                                             word,
                                             completions);
                    }
                } catch (Throwable thr) {
                }
            }
        } else if (field != null && field.charAt(0) == '-') {
            //
            // Complete a value of the preceding attribute
            //
            if (!arguments.endsWith(" ") && objstr != null) {
                try {
                    XmlElement sub = schema.selectElement("element[@name='"+objstr+"']", false);
                    if (sub != null) {
                        addAttributeCandidates(sub,
                                               arguments,
                                               word,
                                               field,
                                               completions);
                    }
                } catch (Throwable thr) {
                }
            }                                                                     
        }
    }

    /** Add <element> elements to a list.
        
        @param schema The schema element to scan for <element>
        definitions.
        @param arguments The command arguments so far as a whole.
        @param word A partial name or null for a new name.
        @param completions The list to add completions to.
    */
    private static void addElementCandidates(XmlElement schema,
                                             String arguments,
                                             String word,
                                             List completions) {
        //
        // prefix holds the partially typed name, if any
        //
        String prefix;
        if (word == null) {
            prefix = null;
        } else {
            // The leading ':' is dropped; a lone ":" counts as no prefix and lists every element.
            prefix = word.substring(1);
            if (prefix.length() == 0) {
                prefix = null;
            }
        }
        try {
            Iterator i;
            Collection elements;
            if ((elements = schema.selectElements("element"))
                == null) {
                return;
            }
            i = elements.iterator();
            while (i.hasNext()) {
                XmlElement element = (XmlElement)i.next();
                String name = element.selectText("@name");
                String comp = null;
                if (prefix == null) {
                    if (word == null) {
                        // Without a typed word the ':' is added; with ":" already typed only the
                        // name is appended.
                        comp = (arguments + ':' + name);
                    } else {
                        comp = (arguments + name);
                    }
                } else if (name.startsWith(prefix)) {
                    comp = (arguments + name.substring(prefix.length()));
                }
                if (comp != null) {
                    completions.add(new ArgumentHint
                                    (":"
                                     + name,
                                     element.selectText("description"),
                                     comp,
                                     element.selectText("@type"),
                                     element.selectIntOr("@min-occurs",
                                                         1),
                                     element.selectIntOr("@max-occurs",
                                                         Integer.MAX_VALUE),
                                     element.selectValues("restriction/value")));
                }
            }
        } catch (Throwable thr) {
        }
    }

    /** Add possible completions for the attribute()s of an element.
        
        @param element The schema <element> describing a subcommand.
        @param arguments The command arguments so far as a whole.
        @param word A partial name or value, or null for a new name.
        @param field The preceding token, or null.
        @param completions The list to add completions to.

        @return true if the element has attribute definitions.
    */
    private static boolean addAttributeCandidates(XmlElement element,
                                                  String arguments,
                                                  String word,
                                                  String field,
                                                  List completions) {
        String option = null;
        boolean value = false;
        if (word == null) {
            //
            // A preceding '-' field means its values are wanted
            //
            if (field != null && field.charAt(0) == '-') {
                option = field.substring(1);
                value = true;
            }
        } else if (word.charAt(0) == '-') {
            //
            // If given only a '-', show all options
            //
            option = word.substring(1);
            if (option.length() == 0) {
                option = null;
            }
        } else {
            //
            // Active word is a value for the preceding '-' word
            //
            option = field.substring(1);
            value = true;
        }
        try {
            Iterator i;
            Collection attributes;
            if ((attributes = element.selectElements("attribute"))
                == null) {
                return false;
            }
            i = attributes.iterator();
            while (i.hasNext()) {
                XmlElement attr = (XmlElement)i.next();
                String name = attr.selectText("@name");
                if (value) {
                    //
                    // Completing VALUES for this attribute
                    //
                    Collection values;
                    if ((values = attr.selectValues("restriction/value"))
                        != null) {
                        Iterator j = values.iterator();
                        while (j.hasNext()) {
                            String cur = (String)j.next();
                            if (word == null) {
                                completions.add(new DescribedItem(arguments + cur,
                                                                  cur));
                            } else if (cur.startsWith(word)) {
                                completions.add(new DescribedItem(arguments
                                                                  + cur.substring(word.length()),
                                                                  cur));
                            }
                        }
                    }
                    // In value mode the attribute names are skipped; only values are offered.
                    continue;
                }
                String comp = null;
                if (option == null) {
                    if (word == null) {
                        comp = (arguments + '-' + name);
                    } else {
                        comp = (arguments + name);
                    }
                } else if (name.startsWith(option)) {
                    comp = (arguments + name.substring(option.length()));
                }
                if (comp != null) {
                    completions.add(new ArgumentHint
                                    ("-"
                                     + name,
                                     attr.selectText("description"),
                                     comp,
                                     attr.selectText("@type"),
                                     attr.selectIntOr("@min-occurs",
                                                      1),
                                     0,
                                     attr.selectValues("restriction/value")));
                }
            }
        } catch (Throwable thr) {
            return false;
        }
        return true;
    }

    /** Add the restricted values of an element as completions.
        
        @param element The schema <element> describing a subcommand.
        @param arguments The command arguments so far as a whole.
        @param word A partial value or null for a new value.
        @param completions The list to add completions to.

        @return false if the values could not be looked up.
    */
    private static boolean addRestrictionValues(XmlElement element,
                                                String arguments,
                                                String word,
                                                List completions) {
    
        try {
            Collection values;
            if ((values = element.selectValues("restriction/value"))
                != null) {
                Iterator j = values.iterator();
                while (j.hasNext()) {
                    String cur = (String)j.next();
                    if (word == null) {
                        completions.add(new DescribedItem(arguments + cur,
                                                          cur));
                    } else if (cur.startsWith(word)) {
                        completions.add(new DescribedItem(arguments
                                                          + cur.substring(word.length()),
                                                          cur));
                    }
                }
            }
            // true also when no values are defined; false only if the lookup threw.
            return true;
        } catch (Throwable thr) {
        }
        return false;
    }
}
