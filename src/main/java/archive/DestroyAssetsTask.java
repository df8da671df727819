/*
 * Destroys the assets of one namespace with a single request. asset.query selects them by
 * namespace, and the "pipe" action together with the service element sends the matches to
 * asset.destroy.
 */
package archive;

final class DestroyAssetsTask implements PerfTask {
    private String namespace;

    public DestroyAssetsTask(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public final Object invoke(ServerConnection server) {
        // The namespace is escaped so it can sit inside the quoted where clause.
        String query = "namespace='" + Util.escape(this.namespace) + "'";

        XmlSource args = new XmlSource();
        args.writeElementText("where", null, query);
        args.writeElementText("action", null, "pipe");
        args.writeEmptyElement("service", new String[] { "name", "asset.destroy" });

        server.execute("asset.query", args.toText());

        return null;
    }
}
