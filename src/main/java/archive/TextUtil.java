package archive;

import arc.file.matching.ConsumerService;
import arc.file.matching.metadata.MetadataFormatParserFactory;
import arc.utils.DateTime;
import arc.xml.XmlDoc;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * The helpers of Util, and those that need the XML, date and configuration classes.
 */
public final class TextUtil extends Util {

    /**
     * Static, so one configuration serves the whole process until loadConfig replaces it.
     */
    private static ConfigFile config;

    private TextUtil() {
    }

    /**
     * Values in this source are kept hidden from a reader; this does not reveal them.
     */
    public static String decode(char[] value) {
        throw new UnsupportedOperationException("The value is hidden in this source and cannot be decoded.");
    }

    /**
     * A Calendar field (e.g. Calendar.MONTH) of a Date, of epoch milliseconds, or of a date in
     * text; null for null.
     */
    public static Object datePart(Object value, int field) {
        if (value == null) {
            return null;
        }
        try {
            Date d = value instanceof Date ? (Date) value
                    : value instanceof Number ? new Date(((Number) value).longValue())
                    : DateTime.parse(value.toString());
            // Calendar.getInstance uses the default time zone and locale, so the field returned
            // depends on where this runs.
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return c.get(field);
        } catch (Throwable t) {
            // Any failure, from a parse error to an invalid field number, comes out through wrap.
            throw wrap(t);
        }
    }

    /**
     * Makes f the configuration getConfig and saveConfig work on.
     */
    public static void loadConfig(ConfigFile f) {
        config = f;
    }

    /**
     * The root element of the loaded configuration; null when none was loaded.
     */
    public static XmlElement getConfig() {
        return config == null ? null : config.getConfig();
    }

    public static void saveConfig() {
        // Without a loaded configuration, saving does nothing.
        if (config != null) {
            config.writeConfig(config.file, config.getConfig());
        }
    }

    private static KeyStoreIdentities identities;
    private static TrustStoreManager trusts;

    /**
     * The identities (private keys and their certificates) of the key store named by the
     * key-store configuration, by default certs in the configuration folder.
     */
    public static synchronized KeyStoreIdentities getIdentityStore() {
        // Built once on first use; synchronized so concurrent callers get the same instance.
        if (identities == null) {
            // Identities and trusts wrap the same KeyStoreManager, so both work on one store file.
            identities = new KeyStoreIdentities(keyStore());
        }
        return identities;
    }

    /**
     * The trusted certificates of the same key store.
     */
    public static synchronized TrustStoreManager getTrustStore() {
        if (trusts == null) {
            trusts = new TrustStoreManager(keyStore());
        }
        return trusts;
    }

    private static KeyStoreManager keyStore;

    private static synchronized KeyStoreManager keyStore() {
        // Loaded once; later calls reuse this store even if the configuration changes afterwards.
        if (keyStore == null) {
            KeyStoreConfig c = new KeyStoreLoader(new ConfigLocation()).loadKeyStore();
            // The loader keeps the configured store type where an alias would go.
            String type = c.getAlias() == null ? java.security.KeyStore.getDefaultType() : c.getAlias();
            keyStore = new FileKeyStore(type, c.getFile(), c.getPassword());
        }
        return keyStore;
    }

    /**
     * The parser of metadata text written in the given format.
     */
    public static MetadataParser createParser(MetadataFormatParserFactory.Format format) {
        // Every format other than XML, including null, gets the shell parser.
        return format == MetadataFormatParserFactory.Format.XML ? new XmlMetadataParser() : new ShellMetadataParser();
    }

    /**
     * The revision of an asset's content element, or null when the asset has no content. The MIME
     * type objects are shared through the map, when one is given.
     */
    public static Revision revisionFrom(ServerConnection connection, Map types, XmlElement content) throws XmlDoc.ExInvalidPathSyntax,
            arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid {
        if (content == null) {
            return null;
        }
        // Content without a type is treated as content/unknown.
        String name = content.selectStringOr("type", "content/unknown");
        // With a map, one MimeType object is kept per type name across calls; without one, each
        // call makes its own.
        MimeType type = types == null ? null : (MimeType) types.get(name);
        if (type == null) {
            type = new SimpleMimeType(name);
            if (types != null) {
                types.put(name, type);
            }
        }
        // A missing size reads as 0; the revision number is always 1.
        return new Revision(type, content.selectLongOr("size", 0), 1, null);
    }

    /**
     * Writes the entries of an archive below dir: with keepPaths an entry keeps its folders, else
     * only its name. An existing file is replaced with overwrite, else kept. With createFolders
     * the folder entries are made too; verbose prints each file written to out.
     */
    public static void extractArchive(ArchiveInput in, java.io.File dir, boolean keepPaths, boolean overwrite, boolean verbose,
            java.io.PrintStream out, boolean createFolders) throws java.io.IOException {
        // getNextEntry(false) is called again after each entry until it returns null.
        for (Resource e = in.getNextEntry(false); e != null; e = in.getNextEntry(false)) {
            // Without keepPaths, same-named entries from different folders land on one file: with
            // overwrite the last wins, without it the first is kept.
            String name = keepPaths ? e.getName() : PathUtil.baseName(e.getName(), "/");
            java.io.File f = new java.io.File(dir, name);
            // Comparing canonical paths with a trailing separator rejects entries like ../x, and
            // also a sibling such as /out2 when dir is /out.
            if (!(f.getCanonicalPath() + java.io.File.separator).startsWith(dir.getCanonicalPath() + java.io.File.separator)) {
                throw new java.io.IOException("Archive entry lies outside the target folder: " + e.getName());
            }
            // An empty entry is treated as a folder and is never written as a file.
            if (e.isEmpty()) {
                if (createFolders) {
                    f.mkdirs();
                }
            } else if (overwrite || !f.exists()) {
                if (verbose) {
                    out.println(name);
                }
                // Parent folders are made even when createFolders is false, so nested files can be
                // written.
                f.getParentFile().mkdirs();
                // Both streams close even if the copy fails; a partly written file is left in
                // place.
                try (java.io.InputStream src = e.open(); java.io.OutputStream o = new java.io.FileOutputStream(f)) {
                    arc.streams.StreamCopy.copySource(src, o);
                }
            }
        }
    }

    /**
     * The server a network connection talks to.
     */
    public static arc.mf.client.RemoteServer getServer(ServerConnection connection) {
        // Only a NetworkSession works here; any other connection type throws ClassCastException.
        return ((NetworkSession) connection).server;
    }

    /**
     * Whether the namespace exists on the server.
     */
    public static boolean namespaceExists(ServerConnection connection, String namespace) throws XmlDoc.ExInvalidPathSyntax {
        XmlSource xml = new XmlSource();
        xml.add("namespace", null, namespace);
        ServiceCall call = new ServiceCall(connection, "asset.namespace.exists", xml.toText(), 0);
        try {
            // The call is closed even when execute or selectBoolean throws.
            return call.execute(null, null).selectBoolean("exists");
        } finally {
            call.close();
        }
    }

    /**
     * The asset.create call for an imported file (or, for a task with a depth, the archive of the
     * files): the asset goes into the import namespace plus the file's relative folder (created if
     * missing), named after the file (or -name), with the command's and the profile's metadata.
     */
    public static ServiceCall createUploadCall(ServerConnection connection, FileTask task, ImportSettings settings, String path,
            ArchiveInfo info) {
        return new ServiceCall(connection, "asset.create", argsText(importArgs(settings, task.hasDepth(), path, info)), 0);
    }

    /**
     * The call of a consumer service for an imported file: the asset arguments, with the import
     * variables (-variable) placed by the consumer's additions.
     */
    public static ServiceCall createConsumerCall(ServerConnection connection, ImportSettings settings, ConsumerService consumer,
            String path, ArchiveInfo info) {
        XmlElement args = importArgs(settings, false, path, info);
        // Without additions the consumer gets the plain asset arguments.
        if (consumer.additions != null) {
            for (Object o : consumer.additions) {
                ConsumerService.Addition a = (ConsumerService.Addition) o;
                // Each addition puts the value of the setting named by its variable into args, in
                // the order of consumer.additions.
                a.applyValue(args, a.variableName, settings.getAttribute(a.variableName));
            }
        }
        return new ServiceCall(connection, consumer.name, argsText(args), 0);
    }

    private static XmlElement importArgs(ImportSettings settings, boolean archive, String path, ArchiveInfo info) {
        // Separators become / first, so the folder and the base name are split the same way on
        // every platform.
        path = path.replace(java.io.File.separatorChar, '/');
        // With no import namespace set, assets go below the root.
        String ns = settings.namespace == null ? "/" : settings.namespace;
        String name = PathUtil.baseName(path, "/");
        ns = PathUtil.joinPath(ns, PathUtil.parentPath(path, "/"), "/");
        if (archive) {
            name = settings.assetName == null ? name : settings.assetName;
        } else {
            // For a single file, the archive info comment, when set, replaces the file name.
            name = info.comment == null ? name : info.comment;
        }
        XmlElement args = new XmlElement("args");
        XmlElement e = new XmlElement("namespace", ns);
        e.addAttribute(new Attribute("create", "true"));
        args.appendChild(e);
        args.appendChild(new XmlElement("name", name));
        if (info.version != null) {
            args.appendChild(new XmlElement("type", info.version));
        }
        // -1 means no pid; any other value, 0 included, is sent.
        if (settings.size != -1) {
            args.appendChild(new XmlElement("pid", Long.toString(settings.size)));
        }
        args.appendChild(new XmlElement("analyze", Boolean.toString(settings.analyze)));
        XmlElement meta = new XmlElement("meta");
        // The command's metadata is appended before the archive info entries.
        if (settings.extraXml != null && settings.extraXml.children != null) {
            for (Object o : settings.extraXml.children) {
                meta.appendChild(((XmlElement) o).copy());
            }
        }
        if (info.entries != null) {
            for (Object o : info.entries) {
                meta.appendChild(((XmlElement) o).copy());
            }
        }
        // An empty meta element is left out rather than sent.
        if (meta.children != null) {
            args.appendChild(meta);
        }
        return args;
    }

    private static String argsText(XmlElement args) {
        XmlSource xml = new XmlSource();
        xml.writeNode(args, false);
        return xml.toText();
    }
}
