/*
 * Lazily walks a file tree depth-first with a stack of per-directory walk states. Each computeNext
 * asks the top state for its next file and pops states that are exhausted. It descends into
 * subdirectories by pushing a new walker and stops when it has a file to return. A start path that
 * is neither a directory nor a file yields nothing.
 */
package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Objects;

public final class FileTreeIterator2 extends BaseIterator {
    public final FileWalkConfig config;
    public final ArrayDeque stack;

    public FileTreeIterator2(FileWalkConfig walkConfig) {
        super(0);
        this.config = walkConfig;
        this.stack = new ArrayDeque();
        File file = walkConfig.start;
        if (file.isDirectory()) {
            this.stack.push(createWalker(file));
        } else if (file.isFile()) {
            this.stack.push(new SingleFileState(Objects.requireNonNull(file)));
        } else {
            // State 2 marks the iteration as finished; computeNext sets state 1 when nextValue
            // holds a file.
            this.state = 2;
        }
    }

    @Override // unnamed.BaseIterator
    public final void computeNext() {
        File file;
        while (true) {
            WalkState walkState = (WalkState) this.stack.peek();
            if (walkState == null) {
                file = null;
                break;
            }
            file = walkState.step();
            if (file == null) {
                this.stack.pop();
            } else if (file.equals(walkState.root) || !file.isDirectory() || this.stack.size() >= this.config.maxDepth) {
                break;
            } else {
                this.stack.push(createWalker(file));
            }
        }
        if (file != null) {
            this.nextValue = file;
            this.state = 1;
        } else {
            this.state = 2;
        }
    }

    public final DirectoryState createWalker(File file) {
        // Direction ordinal 0 gives a FileTreeIterator walker, ordinal 1 a BottomUpDirectoryState,
        // and any other ordinal is reported as unreachable.
        int i = this.config.direction.ordinal();
        if (i != 0) {
            if (i != 1) {
                ErrorReporter.unreachable();
                return null;
            }
            return new BottomUpDirectoryState(this, file);
        }
        return new FileTreeIterator(this, file);
    }
}
