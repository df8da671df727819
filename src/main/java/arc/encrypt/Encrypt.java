/*
 * Command-line tool that encrypts or decrypts one file with a password through
 * CipherUtil.encryptStream. main parses mode flags, an optional -pw value and up to two file
 * names. It then prompts on the console if no password was given, derives the output name when
 * none is supplied, and streams input to output. Bad arguments print usage and exit with status 1,
 * as does any Throwable during the file work.
 */
package arc.encrypt;

import archive.CipherUtil;

import java.io.Console;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;

public class Encrypt {

	static {
		char[] chars = {'b', 'a', 'S', ':', 'E'};
	}

	public static void main(String[] args) {

		int mode = Cipher.ENCRYPT_MODE;
		String password = null;
		String infile = null;
		String ofile = null;

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("-e"))
				mode = Cipher.ENCRYPT_MODE;
			else if (arg.equals("-d"))
				mode = Cipher.DECRYPT_MODE;
			else if (arg.equals("-pw")) {
				// Pre-incrementing consumes the password argument, so the loop does not later take
				// it as a file name.
				if (++i >= args.length) { // Get params
					System.err.println("Missing password for -pw");
					printUsage();
					System.exit(1);
				}
				password = args[i];
			} else if (arg.startsWith("-")) {
				printUsage();
				System.exit(1);
			} else if (infile == null)
				infile = args[i];
			else if (ofile == null)
				ofile = args[i];
			else {
				System.err.println("Unexpected argument: " + args[i]);
				printUsage();
				System.exit(1);
			}
		}

		if (infile == null) {
			printUsage();
			System.exit(1);
		}

		// Get password, if needed
		if (password == null) {
			boolean need_pw = true;
			Console console = System.console();
			if (console == null) {
				System.err.println("No password supplied and cannot access console");
				System.exit(1);
			}
			while (need_pw) {
				char[] password1 = console.readPassword("%s", "Password: ");
				if (password1 == null) {
					System.err.println("No password supplied");
					System.exit(1);
				}
				// Only encryption asks for confirmation, repeating until both entries match;
				// decryption takes the first entry as is.
				if (mode == Cipher.ENCRYPT_MODE) {
					while (true) {
						char[] password2 = console.readPassword("%s", "Verify: ");
						if (password2 == null)
							System.exit(1);
						if (Arrays.equals(password1, password2)) {
							need_pw = false;
							break;
						} else
							console.printf("Password mismatch.\n");
					}
				}
				password = new String(password1);
				need_pw = false;
			}
		}

		try {
			String input = infile;
			String output = ofile;

			if (output == null) { // create ofile from infile
				if (mode == Cipher.ENCRYPT_MODE) {
					output = input + ".enc";
				} else { // Remove outer extension for output name
					// Example: data.txt.enc becomes data.txt, while a name with no dot, such as
					// data, becomes data.dec.
					int lastdot = input.lastIndexOf('.');
					if (lastdot == -1)
						output = input + ".dec";
					else
						output = input.substring(0, lastdot);
				}
			}
			FileInputStream in = new FileInputStream(input);
			FileOutputStream out = new FileOutputStream(output);

			if (mode == Cipher.ENCRYPT_MODE)
				System.out.print("Encrypting...");
			else
				System.out.print("Decrypting...");
			System.out.print(" [input=" + input + ", output=" + output + "]...");
			// The inner finally closes both streams even when the cipher call throws, before the
			// outer catch reports it.
			try {
				CipherUtil.encryptStream(mode, password.toCharArray(), in, out);
			} finally {
				in.close();
				out.close();
			}
			System.out.println("done.");

		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	private static void printUsage() {
		System.out.println("encrypt [-e|-d] [-pw <password>] <infile> [<ofile>]");
	}
}
