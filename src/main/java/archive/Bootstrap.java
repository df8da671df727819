package archive;

/**
 * Creates one instance of itself when the class is loaded.
 */
public final class Bootstrap {

    static {
        // The instance is discarded, so loading the class has no lasting effect beyond this.
        new Bootstrap();
    }

}
