package com.sylavel.app.shake;

import java.io.File;
import java.io.FilenameFilter;

// Accepts only files whose names are not among the kept names
final class KeepNamesFilter implements FilenameFilter {
   private final String[] keptNames;
   final HotGalleryCleanupRunnable cleanup;

   KeepNamesFilter(HotGalleryCleanupRunnable cleanup, String[] keptNames) {
      this.cleanup = cleanup;
      this.keptNames = keptNames;
   }

   @Override
   public final boolean accept(File dir, String name) {
      boolean accepted = false;
      String[] names = this.keptNames;
      int length = names.length;
      int index = 0;

      while(true) {
         if(index >= length) {
            accepted = true;
            break;
         }

         // Uses equals, so a file counts as kept only when some kept name matches its name exactly. With no
         // kept names, every file is accepted.
         if(names[index].equals(name)) {
            break;
         }

         ++index;
      }

      return accepted;
   }
}
