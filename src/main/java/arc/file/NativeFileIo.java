/*
 * Loads a native library once and, on success, installs an instance as the FileCopier copy handler
 * so that copies run in native code. isAvailable starts the load on its first call and reports the
 * result. copy turns both files into absolute paths and passes them, with the caller's options, to
 * the native doCopy.
 */
package arc.file;

import archive.CopyHandler;
import archive.FileCopier;

import java.io.File;

public class NativeFileIo implements CopyHandler {
    private static boolean loaded = false;
    private static boolean available = false;


    public static synchronized boolean isAvailable() {
        // The loaded flag means the load is tried at most once, and a failed load is never
        // retried; both methods synchronize on the class.
        if (!loaded) {
            loadNativeLibrary();
            loaded = true;
        }
        return available;
    }


    private static synchronized void loadNativeLibrary() {
        if (available) {
            return;
        }

        try {
            System.loadLibrary("arcfileio");
            NativeFileIo handler = new NativeFileIo();
            // Native initialization runs before the handler is registered, so if it throws,
            // FileCopier is not changed and available stays false.
            handler.doInit();
            FileCopier.setHandler(handler);
            available = true;
        } catch (UnsatisfiedLinkError e) {
            // library not available; ignore
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    protected final native void doInit();


    @Override
    public final long copy(File src, File dst, int bufferSize, int fileMode, boolean forceSync, boolean doSync, long logicalBlockSize) {
        return doCopy(src.getAbsolutePath(), dst.getAbsolutePath(), bufferSize, fileMode, forceSync, doSync, logicalBlockSize);
    }


    protected final native long doCopy(String src, String dst, int bufferSize, int fileMode, boolean forceSync, boolean doSync, long logicalBlockSize);


    // --- additional native file IO API ---

    protected final native boolean doIsImmutable(String path);


    protected final native void doSetImmutable(String path, boolean set);


    protected final native boolean doSetExtendedAttribute(String path, String name, byte[] buf);


    protected final native boolean doRemoveExtendedAttribute(String path, String name);


    protected final native byte[] doExtendedAttribute(String path, String name);
}
