/*
 * Settings for a scenario run; the defaults are name none, one thread, one cycle, quiet output and
 * no file.
 */
package archive;

import java.io.File;

public final class ScenarioConfig
{
   public String name;
   public File file;
   public int threads;
   public int cycles;
   public boolean verbose;

   public ScenarioConfig()
   {
      this.name = "none";
      this.threads = 1;
      this.cycles = 1;
      this.verbose = false;
   }
}
