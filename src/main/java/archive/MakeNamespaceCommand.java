/*
 * Creates one namespace on the server with "asset.namespace.create", resolved against the shell's
 * current namespace. The last argument is taken as the name. A relative name is joined to the
 * current namespace, the result is normalized, and the pooled writer is released afterwards.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;

import lombok.SneakyThrows;

public final class MakeNamespaceCommand implements ShellCommand {
    private Vfs vfs;
        
    public MakeNamespaceCommand(final Vfs vfs) {
        this.vfs = vfs;
    }
            
    @Override
    public final void printHelp(PrintStream out) {
        out.println("mkns: ");
        out.println("	synopsis:");
        out.println("		Creates a namespace in the current namespace/directory.");
        out.println();
        out.println("	usage:");
        out.println("		mkns <name>");
        out.println();
        out.println("	arguments:");
        out.println("		<name> The name of the namespace.");
    }
    
    @Override
    @SneakyThrows
    public final String execute(Shell shell,String path,String[] theArgs,PrintStream out) {
        Vfs vfs;
        String name,normalised;
        
        name = null;
        if(theArgs != null) {
            // Every argument overwrites name, so the last one wins. For example, "mkns a b"
            // creates only b.
            for(int i=0; i<theArgs.length; i++){
                name = theArgs[i];
            }
        }
        
        if(name == null){
            throw new Exception("Missing namespace name");
        }
        
        vfs = this.vfs;
        
        // A relative name is prefixed with the current namespace. For example, "/x" and "y" give
        // "/x/y", while "/z" is used as given.
        name = name.startsWith("/") ? name : vfs.namespace + "/" + name;
        normalised = PathUtil.normalizePath(name, "/", ".", "..");
        
        XmlSource w = WriterPool.acquire();
        try{
            w.writeElementText("namespace", null, normalised);
            vfs.connection.execute(null,"asset.namespace.create", w.toText(), null, null, null);
        }
        finally{
            // Returns the writer even when the server call throws.
            WriterPool.release(w);
        }
        
        return null;
    }
    
}
