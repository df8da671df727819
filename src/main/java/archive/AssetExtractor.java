/*
 * Writes one source entry below a destination folder, either by unpacking it with an archive
 * reader chosen from its content type or by copying it to a single file, then optionally adds a
 * sidecar metadata file. Before anything is written, the destination is narrowed in order by the
 * step's filter path, its nesting range, an unfold folder and a name override. Names joined under
 * a folder go through childOf, which rejects any that canonicalise outside that folder. A failure
 * is printed and then either wrapped and rethrown or turned into a false result, and the input
 * stream is closed whichever way write ends.
 */
package archive;

import arc.archive.ArchiveRegistry;
import arc.export.matching.ObjectRefCompiler;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final public class AssetExtractor implements ContentWriter
{
  private Step step;
  private Entry source;
  /**
   * Used both as the copy buffer size and as the size reported with the finish and progress
   * events.
   */
  private long bufferSize;
  private ProgressListener outputFilter;
  private ObjectRefCompiler compiler;
  private StepVisitor listener;
  /**
   * If either abort flag is set, a failure inside write is rethrown with context instead of
   * returning false.
   */
  private boolean abortOnError;
  private boolean abortOnLocalError;

  //  -------------------------- PUBLIC CONSTRUCTORS -------------------------

  public AssetExtractor(ObjectRefCompiler compiler,
                        Entry group,
                        Entry source,
                        Step step,
                        long bufferSize,
                        ProgressListener outputFilter,
                        StepVisitor listener,
                        boolean abortOnError,
                        boolean abortOnLocalError
  )
  {
    this.compiler = compiler;
    this.source = source;
    this.step = step;
    this.bufferSize = bufferSize;
    this.outputFilter = outputFilter;
    this.listener = listener;
    this.abortOnError = abortOnError;
    this.abortOnLocalError = abortOnLocalError;
  }


  //  -------------------------- METHODS -------------------------

  /**
   * Writes the content read from 'in' below 'file': supported archives are extracted,
   * other content is copied to a file, and a metadata file is added if requested.
   * 'in' may be null; it is closed when done.
   *
   * @param in the content to write, or null
   * @param file the destination folder
   * @param linkEl metadata to write instead of the entry's own, or null
   * @return true if anything was written
   */
  @Override
  public final boolean write(MetaInputStream in, File file, XmlElement linkEl)
  {
    try {
      boolean success = false;
      // Captured before 'file' is reassigned, so the archive branch can later tell whether the
      // destination is still the caller's own folder.
      String absPath = file.getAbsolutePath();

      // The finish event fires before any writing and only for visible sources; the progress event
      // fires afterwards, and only on success.
      if (source.isVisible())
        ObjectRefCompiler.fireFinishFor(compiler, step, source, bufferSize);

      try {
        boolean useAssetTitle = true;

        String name;

        // IF FILTERING IS ACTIVE

        EntryList filter;

        if ((filter = step.filter) != null) {
          // A blank resolved filter path leaves the destination unchanged; otherwise a subfolder
          // of that name is created if it is missing.
          if (Util.hasText(name = ObjectRefCompiler.resolvePath(compiler, source, filter))) {
            file = new File(file, name);

            if (!file.exists())
              file.mkdirs();
          }
        }

        IntRange layers;

        // IF NESTING IS NEEDED

        if ((layers = step.range) != null) {
          // Nesting applies only when the range starts at 2 and the source has a path; the range
          // end is passed through to resolveSubpath.
          if (layers.start == 2 && Util.hasText(source.path)) {
            file = ObjectRefCompiler.resolveSubpath(compiler, file, source.path, layers.end);

            file.mkdirs();
          }
        }

        // Hidden sources get no content, no metadata and no path processing. With nesting at 2
        // they only get a folder named by their key, and success is true only if that folder did
        // not already exist, so an existing folder yields false and no progress event.
        if (source.hidden) {
          if (layers != null && layers.start == 2) {
            File dir;

            if (!(dir = childOf(file, source.key)).exists()) {
              dir.mkdirs();

              success = true;
            }
          }

        } else {

          String assetId;

          MimeType type;

          // Archive extraction needs a known content type that the registry supports and a visible
          // step; anything else falls through to a plain copy.
          if ((type = this.source.getSource()) != null && ArchiveRegistry.isSupported(type) && step.isVisible()) {

            // IF UNFOLDING IS REQUESTED, CREATE FOLDER
            if (step.isLocked()) {
              if (Util.hasText(this.source.title))
                file = childOf(file, this.source.title);
            }

            // OVERRIDE NAME IF ONE IS GIVEN
            ListEntry src;

            if ((src = step.source) != null && Util.hasText(name = ObjectRefCompiler.resolveName(compiler, source, src)))
            {
              file = new File(file, name);

              useAssetTitle = false;
            }

            if (file.exists() && file.isFile()) {
              throw new Exception("Destination is a file. Can't extract archive into a file!");
            }

            // NON-NULL CONTENT STREAM: extract archive.
            if (in != null) {
              int policy;


              // A count of 2 means the target folder's contents are cleared and reused; any other
              // value is handed to uniqueFile as the naming policy.
              boolean rename = (policy = step.count) == 2;

              // When the destination is still the caller's folder, it is neither cleared nor
              // replaced by a unique name.
              if (!Util.samePath(absPath,
                                 file.getAbsolutePath()
              ))
                // IF RENAME, CLEAR THE FOLDER, OTHERWISE PICK A UNIQUE FILE
              {
                if (rename) {
                  FileUtils.deleteContents(file);
                } else
                  file = ObjectRefCompiler.uniqueFile(compiler, policy, file, null);
              }

              // PROCEED IF AN APPROPRIATE FILE WAS FOUND
              if (file != null) {
                ProgressInputStream contentIn;

                contentIn = ObjectRefCompiler.createReader(compiler, in);

                ArchiveInput archiveIn = ArchiveRegistry.createInput(new WrapperInputStream(contentIn),
                                                                   type
                );

                try {
                  TextUtil.extractArchive(archiveIn,
                                         file,
                                         useAssetTitle,
                                         rename,
                                         false,
                                         null,
                                         true
                  );

                  success = true;
                }

                finally {
                  // The archive reader is closed even if extraction throws; skipRemaining runs
                  // only after a successful extraction.
                  archiveIn.close();
                }

                ArchiveInput.skipRemaining(contentIn);
              }

            }

            // The asset id is only needed here to name the metadata file; a blank title falls back
            // to "__asset__" followed by the entry id.
            if (Util.isBlank(assetId = this.source.title))
              assetId = "__asset__" + this.source.id;
          }

          else {
            if (Util.isBlank(assetId = this.source.title))
              assetId = "__asset__" + this.source.id;

            ListEntry src = step.source;

            // The last segment of the id serves as the default extension when a name override is
            // applied below.
            String localName = ObjectRefCompiler.lastSegment(compiler,
                                                             assetId,
                                                             source
            );

            if (src != null) {
              // With a resolved name, the step's tag replaces the default extension; for example,
              // name "report" with tag "pdf" gives "report.pdf", and with no tag and no last
              // segment the name stays "report".
              if (Util.hasText(name = ObjectRefCompiler.resolveName(compiler, source, src)))
              {
                if (Util.hasText(src.tag))
                  localName = src.tag;

                if (Util.hasText(localName))
                  name = name + "." + localName;

                assetId = name;
              }

              else if (Util.hasText(name = src.tag)) {
                if (!assetId.endsWith(name)) {
                  // With no resolved name but a tag, the extension is swapped: "scan.tif" with tag
                  // "png" becomes "scan.png", "notes" becomes "notes.png", and an id already
                  // ending in "png" is left unchanged.
                  int dotPos = assetId.lastIndexOf(".");

                  // REPLACE THE EXTENSION, OR APPEND ONE IF THERE IS NONE
                  assetId = ((dotPos < 0) ? assetId : assetId.substring(0, dotPos)) + "." + name;
                }
              }
            }

            // WRITE CONTENT TO FILE
            if (in != null) {
              // childOf stops an id such as "../x" from escaping the folder; uniqueFile then
              // applies the step's count policy and may return null to skip the write.
              File target = childOf(file, assetId);

              target = ObjectRefCompiler.uniqueFile(compiler, step.count, target, null);

              if (target != null) {
                FileOutputStream out;

                out = new FileOutputStream(target);

                try {
                  // Content passes through a writer built by the compiler around the file stream
                  // and the output filter.
                  StreamCopy.copyLength(in, ObjectRefCompiler.createWriter(compiler,
                                                                           out,
                                                                           outputFilter
                                                                        ),
                                        bufferSize
                  );

                  FileUtils.makeWritable(target,
                                         false
                  );

                  success = true;
                }

                finally {
                  out.close();
                }
              }
            }
          }

          // CREATE METADATA FILE, IF REQUESTED

          if (step.options != null && step.options.strict) {
            // Metadata is written only when the step's options are strict; it holds the given link
            // element, or else the entry's kind, encoded as UTF-8.
            String extension = ".meta.xml";

            File metaFile = childOf(file, assetId + extension);

            // The extension is passed separately so uniqueFile can keep ".meta.xml" at the end of
            // any name it generates.
            metaFile = ObjectRefCompiler.uniqueFile(compiler, step.count, metaFile,
                                                    extension
                                                 );

            if (metaFile != null) {
              FileOutputStream out;

              out = new FileOutputStream(metaFile);

              try {
                out.write(((linkEl != null)
                           ? linkEl.toString() : this.source.kind.toString())
                          .getBytes("UTF-8"));

                FileUtils.makeWritable(metaFile,
                                       false
                );

                success = true;
              }

              finally {
                out.close();
              }


            }
          }

          // Path patterns are processed only after something was actually written.
          if (success) {
            // PROCESS PATH PATTERNS
            ObjectRefCompiler.processPaths(compiler, step, file, source, listener);
          }
        }

      }

      catch (Throwable th)
      {
        // The trace is always printed; the wrapped exception names the entry title and step name,
        // with placeholders when they are blank or null.
        th.printStackTrace();

        if (abortOnError || abortOnLocalError) {
          throw new Exception("Error processing file: " + (Util.isBlank(source.title) ? "<no-name>" : source.title) + " [construct: " + ((step.name == null) ? "<unnamed>" : step.name) + "]: " + th.getClass() + ": " + th.getMessage(), th);
        }

        return false;
      }

      finally {
        // Runs after the catch block as well, so the stream is closed even when the failure is
        // rethrown.
        if (in != null)
          in.close();
      }

      if (source.isVisible() && success) {
        ObjectRefCompiler.countIteration(compiler);

        ObjectRefCompiler.fireProgressFor(compiler, step, source, bufferSize);
      }

      return success;
    }

    catch (Throwable undeclared) {
      // Lets checked exceptions leave write even though it declares none.
      throw rethrow(undeclared);
    }
  }


  // RESOLVES 'name' BELOW 'dir', REJECTING NAMES THAT LEAD OUTSIDE OF IT
  private static File childOf(File dir, String name) throws IOException
  {
    // Both paths are canonicalised, which resolves ".." segments and, depending on the platform,
    // links, before they are compared.
    File child = new File(dir, name);

    String base = dir.getCanonicalPath();
    String path = child.getCanonicalPath();
    // The trailing separator stops a sibling such as "/data/out2" from passing as a child of
    // "/data/out"; a name that resolves to the folder itself is still accepted.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;

    if (!path.equals(base) && !path.startsWith(prefix))
      throw new IOException("Name resolves outside the destination folder: " + name);

    return child;
  }


  // THROWS A CHECKED EXCEPTION WITHOUT DECLARING IT
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast is erased at runtime, so the original throwable propagates unchanged; the
    // return type lets callers write "throw rethrow(...)".
    throw (T)thrown;
  }
}
