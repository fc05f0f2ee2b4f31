/*
 * Function0 with two jobs for OkioFileStorage, chosen by kind. A value of 0 resolves and checks
 * the storage file path, and any other value removes the owner's canonical path from the shared
 * activeFiles registry.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okio.Path;

public final class PathLambda extends BaseLambda implements Function0 {
    public final byte kind;
    public final OkioFileStorage owner;

    public PathLambda(OkioFileStorage owner, byte kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                PreferencesPathProvider producePath = this.owner.producePath;
                Path path = (Path) producePath.invoke();
                // Only absolute paths are accepted, and they are returned normalized. A relative
                // path raises an IllegalStateException naming both the provider and the path it
                // gave.
                if (path.isAbsolute()) {
                    return path.normalized();
                }
                throw new IllegalStateException(("OkioStorage requires absolute paths, but did not get an absolute path from producePath = " + producePath + ", instead got " + path).toString());
            default:
                StorageLock lock = OkioFileStorage.activeFilesLock;
                // Holding activeFilesLock keeps this removal from interleaving with other code
                // that holds the same lock, and the key removed is the canonical path's string
                // form.
                synchronized (lock) {
                    OkioFileStorage.activeFiles.remove(((Path) this.owner.canonicalPath.getValue()).toString());
                }
                return Unit.INSTANCE;
        }
    }
}
