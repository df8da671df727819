package arc.export.matching.parser;

import archive.ExportProfile;

import java.io.IOException;
import java.io.Reader;

/**
 * Compiles an export profile script. The profile language is not in this build yet, so every
 * script is refused.
 */
public final class ProfileCompiler {

    private ProfileCompiler() {
    }

    public static ExportProfile compile(Reader in) throws ExSyntaxError, IOException {
        throw new ExSyntaxError(null, 1, "The export profile language is not available in this build");
    }
}
