/*
 * Yields one directory for a file walk, root first and then its direct entries, one per
 * computeNext call, with null meaning nothing more comes from this directory. The onEnter, onFail
 * and onLeave hooks are read from the FileWalk of the enclosing iterator on every call, and the
 * directory is listed lazily only after the root has been returned.
 */
package unnamed;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Top-down state of one directory: yields the directory itself first, then each of its entries.
public final class FileTreeIterator extends DirectoryState {
   public final FileWalkIterator walk;
   public boolean rootVisited;
   public File[] children;
   public int childIndex;

   public FileTreeIterator(FileWalkIterator walk, File root) {
      super(root);
      this.walk = walk;
   }

   @Override
   public final File computeNext() {
      FileWalk fileWalk = this.walk.fileWalk;
      boolean visited = this.rootVisited;
      File root = this.root;
      if (!visited) {
         Function1 onEnter = fileWalk.onEnter;
         // A false answer from onEnter returns null with rootVisited still false, so the directory
         // and all of its entries are skipped.
         if (onEnter == null || (Boolean) onEnter.invoke(root)) {
            this.rootVisited = true;
            return root;
         }
      } else {
         File[] entries = this.children;
         if (entries == null || this.childIndex < entries.length) {
            if (entries == null) {
               this.children = root.listFiles();
               if (this.children == null) {
                  Function2 onFail = fileWalk.onFail;
                  if (onFail != null) {
                     File dir = this.root;
                     // mask 2 leaves the second file argument at its default
                     onFail.invoke(dir, new FileAccessException(dir, null, "Cannot list files in a directory", 2, null));
                  }
               }

               entries = this.children;
               if (entries == null || entries.length == 0) {
                  Function1 onLeave = fileWalk.onLeave;
                  if (onLeave != null) {
                     onLeave.invoke(root);
                  }

                  return null;
               }
            }

            // Post-increment: with three entries, calls return indices 0, 1 and 2, after which the
            // index equals the length and the onLeave step below runs.
            return entries[this.childIndex++];
         }

         Function1 onLeave = fileWalk.onLeave;
         if (onLeave != null) {
            onLeave.invoke(root);
            return null;
         }
      }

      return null;
   }
}
