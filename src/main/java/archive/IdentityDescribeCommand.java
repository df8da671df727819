/*
 * Describes secure identities held in a key store. With no id arguments it takes every identity
 * the store returns; otherwise it fetches one identity per id, in the given order. The identities
 * are written by TextUtil.writeEntries through a DocMakerHandler into an XmlDocMaker. That
 * document is built once, after all entries are written, and printed to out as a tree by
 * TreeDumper.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Shell command. Describes a specified secure identity.
 *
 */
public final class IdentityDescribeCommand implements ShellCommand {
  /**
   * Identity store.
   */
  private final KeyStoreIdentities identityStore;

  /**
   * Create new describe identity command.
   *
   * @param is
   *            Identity store
   */
  public IdentityDescribeCommand(KeyStoreIdentities is) {
    this.identityStore = is;
  }

  /*
   * (non-Javadoc)
   * @see archive.ShellCommand#printHelp(java.io.PrintStream)
   */
  @Override
  public final void printHelp(PrintStream pr) {
    pr.println("identity.describe: ");
    pr.println("\tsynopsis:");
    pr.println("\t\tDescribes locally installed secure identities.");
    pr.println();
    pr.println("\targuments:");
    pr.println(
        "\t\t<id>\n\t\t\t[optional] The id(s) of one or more secure identities to be described. All identities are described if not specified");
  }

  /*
   * (non-Javadoc)
   * @see archive.ShellCommand#execute(arc.shell.Shell, java.lang.String, java.lang.String[], java.io.PrintStream)
   */
  @Override
  public final String execute(Shell sh, String command, String[] args, PrintStream out)
      throws NoSuchAlgorithmException, CertificateEncodingException {
    // The command name and the bounds 0 and Integer.MAX_VALUE define the spec; the parsed values
    // are then read as identity ids.
    CommandSpec cs = new CommandSpec(command, 0, Integer.MAX_VALUE);
    CommandArgs cargs = cs.parse(args);
    String[] values = cargs.values;
    XmlDocMaker dm = new XmlDocMaker("root");
    DocMakerHandler dh = new DocMakerHandler(dm);
    Collection identities;
    // A null and an empty value array both mean "describe all".
    if (values == null || values.length == 0)
      identities = this.identityStore.getIdentities();
    else {
      identities = new ArrayList<Object>();
      for (String id : values) {
        // A repeated id is fetched and described twice. Whatever getIdentity returns for an id is
        // added without a check.
        identities.add(this.identityStore.getIdentity(id));
      }
    }
    TextUtil.writeEntries(dh, identities);
    TreeDumper td = new TreeDumper(out);
    td.writeTree(dm.build());
    // The description is only printed to out, and nothing is returned.
    return null;
  }
}
