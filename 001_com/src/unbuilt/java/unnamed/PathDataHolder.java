/*
 * Holds a named array of path nodes for a vector element and can update it without reallocation
 * when the new data has a compatible structure.
 */
package unnamed;

public abstract class PathDataHolder extends VectorElement {
    public String pathName;
    public PathNode[] pathData = null;
    public int counter = 0;

    public PathDataHolder(PathDataHolder source) {
        this.pathName = source.pathName;
        // Deep copy, so edits made through either holder never reach the other holder's nodes.
        this.pathData = PathNodeUtils.deepCopyNodes(source.pathData);
    }

    public PathNode[] getPathData() {
        return this.pathData;
    }

    public String getPathName() {
        return this.pathName;
    }

    public void setPathData(PathNode[] data) {
        boolean canMorph;
        // When PathNodeUtils.canMorph accepts the pair, the existing node objects are overwritten
        // in place and anyone holding this.pathData sees the new values; otherwise a deep copy
        // replaces the array. In both cases the caller's array itself is never kept.
        if (!PathNodeUtils.canMorph(this.pathData, data)) {
            canMorph = false;
        } else {
            canMorph = true;
        }

        if (canMorph) {
            // Same structure: update the existing nodes in place.
            PathNode[] nodes = this.pathData;

            for (int i = 0; i < data.length; ++i) {
                nodes[i].type = data[i].type;

                for (int j = 0; j < data[i].params.length; ++j) {
                    nodes[i].params[j] = data[i].params[j];
                }
            }
        } else {
            this.pathData = PathNodeUtils.deepCopyNodes(data);
        }

    }

    public PathDataHolder() {}
}
