package arc.mf.aterm;

/**
 * What a listing shows: namespaces, assets, or collections.
 */
public enum Vfs$Show {

        NAMESPACES, NAMESPACES_AND_ASSETS, ASSETS, ROOT_COLLECTIONS, COLLECTIONS;

    }
