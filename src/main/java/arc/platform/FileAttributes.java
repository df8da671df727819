/*
 * Holds a file's create, modify and access times and its group and user ids, set at construction
 * and read through accessors. attributes() loads native support, then lets the native
 * getFileAttributes build the whole object from the file's absolute path. A failure of that call
 * is rewrapped as an Exception naming the path, the error class and its message. Every throwable
 * then leaves through sneakyThrow, so the method declares none.
 */
package arc.platform;

import archive.NativeSupport;

import java.io.File;

public class FileAttributes
{
        private DateTime createTimeValue;
        private DateTime modifyTimeValue;
        private DateTime accessTimeValue;
        private Object groupIdValue;
        private Object userIdValue;
        public FileAttributes(DateTime createTime, DateTime modifyTime, DateTime accessTime, Object groupId, Object userId) {
                super();
                this.createTimeValue = createTime;
                this.modifyTimeValue = modifyTime;
                this.accessTimeValue = accessTime;
                this.groupIdValue = groupId;
                this.userIdValue = userId;
        }
        public DateTime createTime() {
                return this.createTimeValue;
        }
        public DateTime modifyTime() {
                return this.modifyTimeValue;
        }
        public DateTime accessTime() {
                return this.accessTimeValue;
        }
        public Object groupId() {
                return this.groupIdValue;
        }
        public Object userId() {
                return this.userIdValue;
        }
        public static FileAttributes attributes(File file) {
                try {
                        final FileAttributes result;
                        // Runs before the native call so that method can be linked; a failure here
                        // skips the wrapping below and is rethrown as it is.
                        NativeSupport.loadNative();
                        try {
                                result = getFileAttributes(file.getAbsolutePath());
                        } catch (Throwable e) {
                                throw new Exception(new StringBuilder().append("Failed to get attributes for file '").append(file.getAbsolutePath()).append("': ").append(e.getClass()).append(": ").append(e.getMessage()).toString());
                        }
                        return result;
                } catch (Throwable t) {
                        // Rethrows both the wrapped Exception and any loading failure without a
                        // throws clause.
                        throw sneakyThrow(t);
                }
        }
        private static native FileAttributes getFileAttributes(String path);

        // Rethrows any throwable, checked or not, without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast is erased, so the original throwable propagates unchanged; callers
                // write throw sneakyThrow(t) only so the compiler sees the path end.
                throw (T) thrown;
        }
}
