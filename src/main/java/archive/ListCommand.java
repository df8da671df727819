/*
 * Lists the contents of the current namespace or collection by querying the server. execute parses
 * its flags with the definition from buildArguments, picks a Vfs.Show mode, and resolves an
 * optional namespace argument against the current one. It writes idx, size and a name-only action
 * into a pooled writer, then runs either "asset.namespace.list" or "asset.query". Queries use a
 * where clause built from the namespace or from the current collection's path. The reply is
 * printed without its cursor element, and the writer is released in every case.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;
import arc.utils.CommandLineArguments;
import arc.xml.XmlDoc.ExInvalidPathSyntax;

import java.io.PrintStream;

public final class ListCommand implements ShellCommand {
    /**
     * Shell view state: the current namespace, the current collection and the server connection,
     * read on each call.
     */
    private Vfs vfs;
        
    public ListCommand(final Vfs vfs) {
        this.vfs = vfs;
    }
    
    /**
     * Builds a fresh definition on every call. printHelp and execute share it, so the usage text
     * matches what is parsed.
     */
    private static CommandLineArguments buildArguments(){
        CommandLineArguments args = new CommandLineArguments();
        
        args.usage = "Lists the contents of the current namespace/directory.";

        args.addSwitch("c", "If specified, then show collections only");
        args.addSwitch("rc", "If specified, then show root collections only");
        args.addSwitch("n", "If specified, then show namespaces only");
        args.addSwitch("a", "If specified, then show assets only");
        // A missing idx falls back to 1 and a missing size to 100, as applied in execute.
        args.addOption("idx", LongParser.POSITIVE, "The cursor position to start listing assets. Defaults to 1.");
        args.addOption("size", IntParser.POSITIVE, "The number of assets to list at a time. Defaults to 100.");
        args.addArgument("namespace", "A relative namespace to list in.");
        // Zero or one positional value is allowed, so at most one namespace can be given.
        args.setArgumentCount(0, 1);
        
        return args;
    }
            
    @Override
    public final void printHelp(PrintStream out) {
        // Uses the same definition execute parses with, so the printed options always match what
        // is accepted.
        CommandLineArguments args = buildArguments();
        args.printUsage("ls",out);
    }
    
    @Override
    public final String execute(Shell shell,String path,String[] theArgs,PrintStream out) throws ExInvalidPathSyntax {
        Vfs vfs;
        int size,action;
        long idx;
        Vfs.Show show;
        CommandLineArguments args = buildArguments();
        args.parse(theArgs);
        
        idx = args.getLong("idx", 1L);
        size = args.getInteger("size", 100);
        // Switches are tested in the order n, rc, c, a, and the first hit wins. For example, "ls
        // -a -n" lists namespaces only.
        show = Vfs.Show.NAMESPACES_AND_ASSETS;
        if (args.hasSwitch("n")) show = Vfs.Show.NAMESPACES;
        else if (args.hasSwitch("rc")) show = Vfs.Show.ROOT_COLLECTIONS;
        else if (args.hasSwitch("c")) show = Vfs.Show.COLLECTIONS;
        else if (args.hasSwitch("a")) show = Vfs.Show.ASSETS;
        
        // Local alias for the shared view state used through the rest of the call.
        vfs = this.vfs;
        // A namespace argument is resolved against the current namespace, as cd does.
        String namespace = vfs.namespace;
        // An absolute argument replaces the current namespace, and a relative one is appended to
        // it. For example, current "/a/b" and argument "../c" become "/a/b/../c" before
        // PathUtil.normalizePath handles the "." and ".." segments.
        if (Util.size(args.positionalArguments) > 0) {
            String arg = (String) args.positionalArguments.get(0);
            namespace = PathUtil.normalizePath(arg.startsWith("/") ? arg : namespace + "/" + arg, "/", ".", "..");
        }
        // action is fixed at 2, so the switch below writes the "get-name" action.
        action = 2;
        
        XmlSource w = WriterPool.acquire();
        XmlElement result = null;
        try{
            w.writeLong("idx", idx);
            // A size of -1 leaves the size element out of the request.
            if(size != -1) w.writeInt("size", size);
            
            switch(action){
                case 1:
                    w.writeElementText("action", null, "get-id");
                    break;
                case 2:
                    w.writeElementText("action", null, "get-name");
                    break;
                case 3:
                    w.writeElementText("action", null, "get-path");
                    break;
                case 4:
                    w.writeElementText("action", null, "get-meta");
                    break;
                case 5:
                    w.writeElementText("action", null, "get-extended-meta");
                    break;
                default:
                    break;
            }
        
            // Inside a collection, namespace-only and root-collection views print nothing and
            // return null. The default mixed view is narrowed to assets of that collection.
            if (vfs.collection != null) {
                switch (show) {
                case NAMESPACES:
                    return null;
                case ROOT_COLLECTIONS:
                    return null;
                case NAMESPACES_AND_ASSETS:
                    // Falls into the default break, so only the mode changes here.
                    show = Vfs.Show.ASSETS;
                default:
                    break;
                }
            }
            
            // NAMESPACES_AND_ASSETS adds assets=yes and then falls through into NAMESPACES. Both
            // modes therefore send the namespace to "asset.namespace.list".
            switch (show) {
            case NAMESPACES_AND_ASSETS:
                w.writeElementText("assets", null, "yes");
            case NAMESPACES:
                w.writeElementText("namespace", null, namespace);
                result = vfs.connection.execute(null,"asset.namespace.list", w.toText(), null, null, null);
                break;
            case COLLECTIONS:
                // Without a collection, collections are found by namespace; inside one, by
                // membership of the current collection path.
                if (vfs.collection == null) {
                    w.writeElementText("where", null, "namespace='" + Util.escape(namespace) + "' and asset is collection");
                }
                else {
                    w.writeElementText("where", null, "asset in collection '" + Util.escape(vfs.getPath()) + "' and asset is collection");
                }
                
                result = vfs.connection.execute(null,"asset.query", w.toText(), null, null, null);
                break;
            case ROOT_COLLECTIONS:
                // Only reached outside a collection, because that mode returned early above, so
                // the namespace alone scopes it.
                w.writeElementText("where", null, "namespace='" + Util.escape(namespace) + "' and asset is root collection");
                result = vfs.connection.execute(null,"asset.query", w.toText(), null, null, null);
                break;
            case ASSETS:
                if (vfs.collection == null) {
                    // Namespace and path values are escaped before being quoted into the where
                    // clause.
                    w.writeElementText("where", null, "namespace='" + Util.escape(namespace) + "'");
                    result = vfs.connection.execute(null,"asset.query", w.toText(), null, null, null);
                }
                else {
                    w.writeElementText("where", null, "asset in collection '" + Util.escape(vfs.getPath()) + "'");
                    result = vfs.connection.execute(null,"asset.query", w.toText(), null, null, null);
                }
                break;
            }
            
            // The cursor element is stripped so that only the listing is printed.
            if(result != null){
                XmlElement temp;
                if((temp = result.selectElement("cursor", false)) != null) result.removeChild(temp);
                new TreeDumper(out).writeTree(result);
            }
                
            return null;
        }
        finally{
            // Runs on the early null returns too, so the writer is always given back.
            WriterPool.release(w);
        }
    }
    
}
