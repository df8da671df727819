package arc.file.matching.parser;

import archive.Profile;

import java.io.IOException;
import java.io.Reader;

/**
 * Compiles an import profile script. The profile language is not in this build yet, so every
 * script is refused.
 */
public final class ProfileCompiler {

    private ProfileCompiler() {
    }

    public static Profile compile(Reader in) throws ExSyntaxError, IOException {
        throw new ExSyntaxError(null, 1, "The import profile language is not available in this build");
    }
}
